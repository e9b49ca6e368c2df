package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends ReceiverTestBase {

    @Test
    public void powerUpAlarmPostsItsNotification() throws Exception {
        store("game", "{\"consecutiveLogins\":5,\"lastLogin\":" + Util.getDayOfYear() + "}");

        alarm("{\"type\":12,\"powerUpNotifType\":\"magic_powerup\"}");

        Notification notification = posted().get(0);
        assertEquals(Constants.NOTIFICATION_CHANNEL_1, notification.getChannelId());
        assertEquals(app.getString(R.string.notification_message_generic), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.fre_text_181), postedText());
        assertEquals("powerup", AlarmReceiver.lastNotifBundle.getString("notifName"));
        assertTrue(rows().contains("local,sent,C5,powerup,12,text,,1,"));
        assertTrue(NotifsLog.getNotifsLogStr().startsWith("C5-powerup-"));
    }
}
