/*
 * Tests the event branch of AlarmReceiver: handleEventEndNotif, handleEventExpireNotif and
 * handleEventNotif, all reading the stored "event" item. handleEventNotif posts only after a wait
 * held by a java.util.Timer; one test waits in real time, and the others pull the pending tasks
 * out of live Timer threads by reflection and run them at once. It also covers the caps and the
 * gate that event notifications impose, and the static lifecycle and overlay helpers.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import f.a.a.a;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class EventNotifTest extends ReceiverTestBase {
    /**
     * 86400 is added to the current timestamp. The object is left unclosed so callers can append
     * rank fields and the closing brace.
     */
    private final String runningEvent = "{\"joined\":true,\"endTime\":" + (Util.getCurrentTimestamp() + 86400);

    @Before
    public void bonusNotifSentToday() {
        app.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE).edit()
                .putString("date_sent", Util.getTodaysDate()).putBoolean("calander_sent", true).commit();
    }

    /**
     * The handler methods are called directly on a receiver that has first handled an alarm of
     * type 0.
     */
    private AlarmReceiver receivedAlarm() {
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("info", "{\"type\":0}"));
        return receiver;
    }

    @Test
    public void eventEndPostsOnTheEventChannel() {
        store("event", "{\"joined\":true}");
        // 19 and 20 are the alarm numbers used for event end and event expire.
        receivedAlarm().handleEventEndNotif(19, "C1");
        assertEquals(Constants.NOTIFICATION_CHANNEL_4, posted().get(0).getChannelId());
        assertEquals(app.getString(R.string.event_end_copy_7), postedText());
    }

    @Test
    public void eventExpirePostsWhileTheRewardIsUncollected() {
        store("event", "{\"rewardCollected\":false}");
        receivedAlarm().handleEventExpireNotif(20, "C1");
        assertEquals(app.getString(R.string.event_end_copy_10), postedText());
    }

    @Test
    public void eventEndAndExpireNeedTheirEvent() throws Exception {
        // With no event stored, and then with joined false and rewardCollected true, neither
        // handler posts anything. Each of the four calls writes one event_others row.
        AlarmReceiver receiver = receivedAlarm();
        receiver.handleEventEndNotif(19, "C1");
        receiver.handleEventExpireNotif(20, "C1");
        store("event", "{\"joined\":false,\"rewardCollected\":true}");
        receiver.handleEventEndNotif(19, "C1");
        receiver.handleEventExpireNotif(20, "C1");
        assertTrue(posted().isEmpty());
        assertEquals(2, rows().stream().filter(row -> row.startsWith("local,not_sent,,event_end,event_others,")).count());
        assertEquals(2, rows().stream().filter(row -> row.startsWith("local,not_sent,,event_expire,event_others,")).count());
    }

    @Test
    public void eventNotifPostsAfterItsWait() throws Exception {
        store("event", runningEvent + ",\"rank\":3,\"rivalRank\":1}");
        receivedAlarm().handleEventNotif(1, "C1");
        // Waits in real time, up to 600 rounds of 100 ms (60 seconds), for the Timer to post.
        for (int i = 0; i < 600 && posted().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(app.getString(R.string.notify_4), postedText());
    }

    // Runs each task that a Timer holds now instead of after its wait, and cancels it there.
    private static void runScheduledTasks() throws Exception {
        // Timer threads are found by the JDK class name java.util.TimerThread. The task array is
        // copied under the queue's own lock, which the timer thread also takes, and its empty
        // slots are null. cancel returns true only for a task that is still scheduled, so each one
        // runs exactly once here and never again from the Timer.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = field(thread, "queue");
                TimerTask[] tasks;
                synchronized (queue) {
                    tasks = ((TimerTask[]) field(queue, "queue")).clone();
                }
                for (TimerTask task : tasks) {
                    if (task != null && task.cancel()) {
                        task.run();
                    }
                }
            }
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the owner
     * must declare the field directly.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Resets the event with the given ranks, the flags, the three preference files and posted
     * notifications, then handles one event alarm and runs its Timer task at once. It returns the
     * posted text, or null when nothing was posted.
     */
    private String eventText(int alarmNo, int rank, int rivalRank) throws Exception {
        store("event", runningEvent + ",\"rank\":" + rank + ",\"rivalRank\":" + rivalRank + "}");
        store("flags", "{}");
        clearPrefs("notification", "notifsLimitPrefs", "eventPrefs");
        notificationManager().cancelAll();
        receivedAlarm().handleEventNotif(alarmNo, "C1");
        runScheduledTasks();
        return posted().isEmpty() ? null : postedText();
    }

    @Test
    public void eventNotifFollowsTheRanks() throws Exception {
        // Alarm 7 with rank 20 against rival 1 gives notify_1; the alarm 1 cases below vary rank
        // against rival rank.
        assertEquals(app.getString(R.string.notify_1), eventText(7, 20, 1));
        assertEquals(app.getString(R.string.notify_4), eventText(1, 5, 1));
        assertEquals(app.getString(R.string.notify_2), eventText(1, 8, 5));
        assertEquals(app.getString(R.string.notify_3), eventText(1, 9, 7));
        assertEquals(app.getString(R.string.event_end_copy_27), eventText(1, 12, 15));
        assertEquals(app.getString(R.string.notify_5), eventText(1, 8, 12));
        // Rank 0 posts nothing and writes an event_others row.
        assertNull(eventText(1, 0, 1));
        assertTrue(rows().contains("local,not_sent,,,event_others,text,,1,"));
    }

    @Test
    public void eventNotifCapsAndGate() throws Exception {
        store("event", runningEvent + ",\"rank\":3}");
        AlarmReceiver receiver = receivedAlarm();
        // Repeating alarms 1 and 7 right after one another hits the time cap and the notification
        // cap, and each writes its own row.
        receiver.handleEventNotif(1, "C1");
        runScheduledTasks();
        receiver.handleEventNotif(1, "C1");
        receiver.handleEventNotif(7, "C1");
        runScheduledTasks();
        receiver.handleEventNotif(7, "C1");
        assertTrue(rows().contains("local,not_sent,,,event_time_cap,text,,1,"));
        assertTrue(rows().contains("local,not_sent,,,event_notif_cap,text,,1,"));

        // Clearing calanderPrefs drops the bonus-sent mark set in @Before. Alarm 7 is then refused
        // as event_ending_soon, and a type 16 daily alarm is held back as event_on.
        clearPrefs("calanderPrefs", "eventPrefs");
        notificationManager().cancelAll();
        receivedAlarm().handleEventNotif(7, "C1");
        runScheduledTasks();
        alarm("{\"type\":16}");
        assertTrue(posted().isEmpty());
        assertTrue(rows().stream().anyMatch(row -> row.startsWith("local,not_sent,C1,event_ending_soon,event_others,")));
        assertTrue(rows().stream().anyMatch(row -> row.startsWith("local,not_sent,C0,daily_notif,event_on,")));
    }

    @Test
    public void appStateCalls() throws Exception {
        // setup resumes the activity and so clears the paused flag, and the alarm posts nothing;
        // after pause, the same alarm posts.
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        alarm("{\"type\":16}");
        assertTrue(posted().isEmpty());
        activity.pause();
        alarm("{\"type\":16}");
        assertFalse(posted().isEmpty());

        // Type 19 marks eventNotif as triggered in the notification prefs, and a later type 12
        // leaves it reading false.
        AlarmReceiver.setNotifTriggered(19, app);
        assertTrue(Util.getNotifTriggeredOrClicked("notification", "eventNotif", app));
        AlarmReceiver.setNotifTriggered(12, app);
        assertFalse(Util.getNotifTriggeredOrClicked("notification", "eventNotif", app));

        // canDrawOverlayViews follows the overlay permission that ShadowSettings sets.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(AlarmReceiver.canDrawOverlayViews(app));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(AlarmReceiver.canDrawOverlayViews(app));
    }
}
