package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.mellavo.common.Track;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.TrackingServer;

/**
 * The start (README): does the host's part for one alarm. The saved state from the JSON file in
 * -Dstate goes into local storage, one item per key; the alarm broadcast carries -Dinfo as its
 * info; the posted notification and the tracking rows that reach the tracking stand-in are
 * printed. -DtestDays=N runs the receiver in its test mode, a streak of N days at any hour.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmExample {

    /**
     * Listens on the port from the tracking_url resource, so tracking uploads reach this server.
     * The app is marked live but paused, the saved state is copied into Cocos2dx local storage,
     * and a single alarm broadcast is delivered. Afterwards it prints the posted notification and
     * waits for the stored tracking rows to drain.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = TrackingServer.start(new URL(app.getString(R.string.tracking_url)).getPort());
        AlarmReceiver.setAppLive(true);
        // Live and paused: as EventNotifTest shows, an alarm posts nothing while the app is not
        // paused.
        AlarmReceiver.setAppPaused(true);
        if (System.getProperty("testDays") != null) {
            AlarmReceiver.testDays = Integer.parseInt(System.getProperty("testDays"));
            // testCurPlayer true selects the streak path; AlarmReceiverTest sets it false for
            // lapsed players.
            AlarmReceiver.testCurPlayer = true;
        }
        Cocos2dxLocalStorage.setContext(app);
        // setContext must come before init, since storage opens its database through that context.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("state")))));
        for (Iterator<String> items = state.keys(); items.hasNext(); ) {
            String item = items.next();
            // toString keeps strings as they are and turns nested objects into JSON text, so every
            // item is stored as a string.
            Cocos2dxLocalStorage.setItem(item, state.get(item).toString());
        }

        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("info", System.getProperty("info")));
        // The receiver runs on the main looper; idling delivers the broadcast and lets it finish.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            System.out.println("No notification posted.");
        } else {
            Notification notification = posted.get(0);
            System.out.println("Posted on channel " + notification.getChannelId()
                    + "\n  title: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + "\n  text: " + notification.extras.getString(Notification.EXTRA_TEXT)
                    + "\n  notifName: " + AlarmReceiver.lastNotifBundle.getString("notifName")
                    + ", day: " + AlarmReceiver.lastNotifBundle.getString("day"));
        }
        // Rows of an alarm that returned early are still pending: store and send them too.
        awaitSynced();
        Track.get().save();
        Track.get().syncTracking();
        awaitSynced();
        // Stopped only after the last wait, so uploads still in progress can complete.
        server.stop(0);
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds, until the "track" item is missing or an
     * empty JSON array, which is what a sync the server accepts leaves behind. A timeout returns
     * silently.
     */
    private static void awaitSynced() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            String rows = Cocos2dxLocalStorage.getItem("track");
            if (rows == null || rows.equals("[]")) {
                return;
            }
            Thread.sleep(100);
        }
    }
}
