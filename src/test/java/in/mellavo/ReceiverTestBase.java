/*
 * Gives receiver tests a shared fixture. Before each test it sets the receiver's flags, the local
 * hour and a fresh local storage holding an empty tracking list. Tests then send an alarm
 * broadcast and idle the main looper so the receiver runs. Afterwards they read back the posted
 * notification text or the saved tracking rows. Time zone, flags and storage are static, so
 * setUpReceiver must run first in every test.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import f.a.a.a;

import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the receiver as the host does: saved state in local storage, the app live and paused (in
 * the background, so exitApp's timer never ends the JVM), an alarm broadcast.
 */
abstract class ReceiverTestBase {
    Application app;

    @Before
    public void setUpReceiver() {
        app = RuntimeEnvironment.getApplication();
        AlarmReceiver.setAppLive(true);
        AlarmReceiver.setAppPaused(true);
        // Static, so it keeps whatever an earlier test set unless reset here.
        AlarmReceiver.testDays = -1;
        atLocalHour(12);
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        // Saving first means whatever it writes to "track" is then replaced by the empty list.
        Track.get().save();
        store("track", "[]");
    }

    // Moves the default time zone so that the local hour is the one given.
    static void atLocalHour(int hour) {
        // Whole hours since the epoch modulo 24 give the UTC hour. For example, at 15 UTC,
        // atLocalHour(12) sets an offset of (12 - 15) * 3600000 = -10800000 ms.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
    }

    // Stores an item and reloads the event state, as the game does after it changes.
    static void store(String item, String json) {
        Cocos2dxLocalStorage.setItem(item, json);
        a.h();
    }

    void alarm(String info) {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("info", info));
        // Delivers the queued broadcast, so the receiver has finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clears the day's counters and slots and the posted notifications, then sends the alarm.
    String textPostedOnNewDay(String info) {
        // Without clearing these, a limit reached earlier in the test could stop the post.
        clearPrefs("notification", "notifsLimitPrefs");
        notificationManager().cancelAll();
        alarm(info);
        // Gives null when nothing was posted. Otherwise it reads only the first notification.
        return posted().isEmpty() ? null : postedText();
    }

    void clearPrefs(String... names) {
        for (String name : names) {
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    List<Notification> posted() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    String postedText() {
        return posted().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    // The tracking rows saved so far, each joined with commas.
    static List<String> rows() throws Exception {
        Track.get().save();
        JSONArray stored = new JSONArray(Cocos2dxLocalStorage.getItem("track"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            // join quotes string items and replace strips the quotes, so ["open",3] becomes
            // open,3.
            rows.add(stored.getJSONArray(i).join(",").replace("\"", ""));
        }
        return rows;
    }
}
