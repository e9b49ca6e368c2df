package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.mellavo.common.Track;

import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tracking.TrackingServer;

/**
 * Tests how AlarmReceiver handles single alarms, using ReceiverTestBase's helpers for stored
 * state, alarm delivery, posted notifications and tracking rows. It covers which notification an
 * alarm's info JSON produces, the tracking row each outcome writes, the per-day caps, a blocked
 * app or channel, and text remapping for streak and lapsed players. The last test checks that a
 * sync empties the stored rows once the server accepts them. Each row is the nine
 * trackCounterNative fields joined by commas, and the last field is usually empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends ReceiverTestBase {

    @Test
    public void powerUpAlarmPostsItsNotification() throws Exception {
        // lastLogin today with 5 consecutive logins is what puts C5 into the row and the log
        // entry.
        store("game", "{\"consecutiveLogins\":5,\"lastLogin\":" + Util.getDayOfYear() + "}");

        alarm("{\"type\":12,\"powerUpNotifType\":\"magic_powerup\"}");

        Notification notification = posted().get(0);
        assertEquals(Constants.NOTIFICATION_CHANNEL_1, notification.getChannelId());
        assertEquals(app.getString(R.string.notification_message_generic), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.fre_text_181), postedText());
        assertEquals("powerup", AlarmReceiver.lastNotifBundle.getString("notifName"));
        // Fields in order: local, sent, C5 from the login streak, the name powerup, alarm type 12,
        // text, an empty field, 1, and an empty last field.
        assertTrue(rows().contains("local,sent,C5,powerup,12,text,,1,"));
        assertTrue(NotifsLog.getNotifsLogStr().startsWith("C5-powerup-"));
    }

    @Test
    public void alarmsThatPostNothing() throws Exception {
        // An intent with no info extra at all, then info that is not JSON, then JSON with no type.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        alarm("not json");
        alarm("{}");
        // Between them the three malformed alarms leave two missing_type rows.
        assertEquals(2, rows().stream().filter(row -> row.equals("local,not_sent,,missing_type,,,,1,")).count());

        AlarmReceiver.setAppPaused(false);
        // With the app not paused the alarm writes no row at all, which is why only three rows
        // exist at the end.
        alarm("{\"type\":16}");
        AlarmReceiver.setAppPaused(true);
        atLocalHour(3);
        // At local hour 3 the alarm is rejected as early_or_late, and its row carries zeros.
        alarm("{\"type\":16}");
        assertTrue(posted().isEmpty());
        assertEquals("local,not_sent,C0,early_or_late,16,0,0,0,", rows().get(2));
        assertEquals(3, rows().size());
    }

    @Test
    public void capsHoldPerDay() throws Exception {
        alarm("{\"type\":12}");
        alarm("{\"type\":12}");
        alarm("{\"type\":16}");
        alarm("{\"type\":15}");
        alarm("{\"type\":15}");
        alarm("{\"type\":16}");
        // Six alarms leave only three log entries. Runs of five or more digits are stripped and
        // the colons between entries become commas, so only names and streaks are compared.
        assertEquals("C0-powerup-,C0-missed-,C0-missed-", NotifsLog.getNotifsLogStr().replaceAll("[0-9]{5,}", "").replace(':', ','));
        // The repeated type 12 is refused with a limit_reached row under daily_notif.
        assertTrue(rows().contains("local,not_sent,C0,daily_notif,limit_reached,text,,1,"));
    }

    @Test
    public void blockedAppOrChannelPostsNothing() throws Exception {
        // With notifications disabled for the whole app, the row reads game_blocked.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        alarm("{\"type\":16}");
        shadowOf(notificationManager()).setNotificationsEnabled(true);
        // With channel 3 muted, the type 12 alarm writes a channel_blocked row naming Power-ups.
        notificationManager().getNotificationChannel(Constants.NOTIFICATION_CHANNEL_3).setImportance(NotificationManager.IMPORTANCE_NONE);
        alarm("{\"type\":12}");
        assertTrue(posted().isEmpty());
        assertTrue(rows().contains("local,game_blocked,C0,Game updates,,text,,,"));
        assertTrue(rows().contains("local,channel_blocked,C0,Power-ups,,text,,,"));
    }

    @Test
    public void streakRemaps() {
        // Experiment flags economy and mystery_reward are on, the player logged in today, and the
        // daily challenge popup has been shown. Each textPostedOnNewDay call returns the text
        // posted for one alarm.
        String today = Util.getTodaysDate();
        String game = "{\"lastLogin\":" + Util.getDayOfYear() + ",\"isDailyChallengePopupShown\":1";
        store("experiment", "{\"economy\":\"1\",\"mystery_reward\":\"1\"}");
        store("game", game + "}");
        assertEquals(app.getString(R.string.notification_copy_204), textPostedOnNewDay("{\"type\":15}"));
        assertEquals(app.getString(R.string.notification_message_generic_bonus2), textPostedOnNewDay("{\"type\":11}"));
        // Once the mystery reward has been shown today and the daily challenge shows progress,
        // types 15 and 11 switch to other copy.
        store("game", game + ",\"mysteryLastShownTime\":\"" + today + "\",\"dcProgress\":{\"" + today + "\":2}}");
        assertEquals(app.getString(R.string.notification_copy_229), textPostedOnNewDay("{\"type\":15}"));
        assertEquals(app.getString(R.string.notification_message_evening), textPostedOnNewDay("{\"type\":11}"));
    }

    @Test
    public void lapsedRemaps() {
        String today = Util.getTodaysDate();
        store("experiment", "{\"economy\":\"1\",\"mystery_reward\":\"1\"}");
        store("game", "{\"isDailyChallengePopupShown\":1}");
        // Lapsed path: testCurPlayer false, with testDays choosing how long the player has been
        // away.
        AlarmReceiver.testCurPlayer = false;
        AlarmReceiver.testDays = 1;
        assertEquals(app.getString(R.string.notification_copy_204), textPostedOnNewDay("{\"type\":15}"));
        AlarmReceiver.testDays = 3;
        assertEquals(app.getString(2131689714), textPostedOnNewDay("{\"type\":15}"));
        assertEquals(app.getString(R.string.notification_message_generic_evening), textPostedOnNewDay("{\"type\":11}"));
        store("game", "{\"isDailyChallengePopupShown\":1,\"mysteryLastShownTime\":\"" + today + "\"}");
        assertEquals(app.getString(R.string.notification_message_generic_bonus4), textPostedOnNewDay("{\"type\":15}"));
        AlarmReceiver.testDays = 2;
        assertEquals(app.getString(R.string.notification_copy_205), textPostedOnNewDay("{\"type\":15}"));
        store("game", "{\"isDailyChallengePopupShown\":1,\"dcProgress\":{\"" + today + "\":2}}");
        // With daily challenge progress today, a type 11 alarm for a player away 2 days posts
        // nothing.
        assertNull(textPostedOnNewDay("{\"type\":11}"));
        AlarmReceiver.testDays = 3;
        // Without isDailyChallengePopupShown, a type 15 alarm for a player away 3 days posts
        // nothing.
        store("game", "{\"mysteryLastShownTime\":\"" + today + "\"}");
        assertNull(textPostedOnNewDay("{\"type\":15}"));
    }

    @Test
    public void syncDropsRowsOnceTheServerAcceptsThem() throws Exception {
        HttpServer server = TrackingServer.start(new URL(app.getString(R.string.tracking_url)).getPort());
        Track.setContext(app);
        // One row is queued; save writes the pending rows to the "track" item, and syncTracking
        // uploads them.
        Track.trackCounterNative("local", "sent", "C1", "dc", "11", "text", "", "1", "");
        Track.get().save();
        Track.get().syncTracking();
        // Waits up to five seconds for the upload to be accepted and the stored list to be
        // replaced by an empty array.
        for (int i = 0; i < 50 && !"[]".equals(Cocos2dxLocalStorage.getItem("track")); i++) {
            Thread.sleep(100);
        }
        server.stop(0);
        assertEquals("[]", Cocos2dxLocalStorage.getItem("track"));
    }
}
