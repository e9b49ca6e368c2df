package h.a.a.a;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.tapjoy.internal.AppForegroundMonitor;
import com.tapjoy.internal.WebViewContainer;
import com.tapjoy.internal.WebViewEntry;
import com.tapjoy.internal.WebViewRegistry;

import h.a.a.a.g.ResponseModel;
import h.a.a.a.g.ResultPayload;
import h.a.a.a.g.ViewController;
import h.a.a.a.g.WebViewBridge;
import h.a.a.a.legacy.LegacyContextView;
import h.a.a.a.location.LocationTracker;
import h.a.a.a.location.ResponseCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.TrackingServer;

/**
 * README's library example: runs each library piece once under Robolectric and prints what it
 * gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Each piece is run in turn against the Robolectric application, and its results are printed
     * rather than asserted.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location network = new Location("network");
        // Robolectric's LocationManager holds only what is set on it, so a network location is
        // seeded with the current time and an accuracy of 25 metres.
        network.setTime(System.currentTimeMillis());
        network.setAccuracy(25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", network);
        // Without a location permission the tracker returns null (see LocationTest), so coarse
        // permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.out.println("LocationTracker.getLocation: " + new LocationTracker(app).getLocation());

        // Port 0 lets the system pick a free port, and getAddress gives the port that was actually
        // bound for the URL.
        HttpServer server = TrackingServer.start(0);
        // A one-element array lets the anonymous listener set a flag that the loop below can read.
        boolean[] done = {false};
        new ResponseCache().load("http://127.0.0.1:" + server.getAddress().getPort() + "/fix", new ResponseCache.Listener() {
            @Override
            public void onError(Throwable error) {
                System.out.println("ResponseCache onError: " + error);
                done[0] = true;
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("ResponseCache onSuccess: '" + response + "'");
                done[0] = true;
            }
        });
        // Polls for at most 100 rounds of 50 ms, about five seconds, idling the main looper so
        // that callbacks posted there can run. It gives up silently if no callback arrives.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);

        ResponseModel response = new ResponseModel(new JSONObject(
                "{\"code\":\"ok\",\"message\":\"one action\",\"entries\":[{\"label\":\"Open\",\"url\":\"https://example.org/offer\"}]}"));
        System.out.println("ResponseModel: " + response.code + ", " + response.message + ", " + response.entries.size() + " entry");
        // The first entry's view opens its URL when clicked; Robolectric records the started
        // intent, and its data string is the entry's URL.
        response.entries.get(0).createView(app).performClick();
        System.out.println("ActionView click opened: " + shadowOf(app).getNextStartedActivity().getDataString());

        // setup drives the activity through create, start and resume, so a click handled by
        // ViewController can finish it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckBox box = new CheckBox(activity);
        box.setTag("terms");
        // ModelsTest shows what one click on the box produces: the pair terms=true, and the
        // activity finishing.
        new ViewController(result -> System.out.println("ViewController result: " + result.getKey() + "=" + result.getValue())).bind(box);
        box.performClick();
        System.out.println("ViewController closed its activity: " + activity.isFinishing());

        // The handler answers at once, so the callback prints "share -> handled share, true"
        // before request returns.
        new WebViewBridge((key, payload, listener) -> listener.onResult("handled " + key, true)).request("share", new ResultPayload(),
                (key, payload, result) -> System.out.println("WebViewBridge callback: " + key + " -> " + result.getKey() + ", " + result.getValue()));
        System.out.println("LegacyContextView keeps: " + new LegacyContextView(app).getContext());

        WebView webView = new WebView(app);
        // The web view is added without clearing the registry, so any entries already in it
        // receive setState too.
        WebViewRegistry.getInstance().webViewEntries.add(new WebViewEntry(new WebViewContainer("offer", webView)));
        AppForegroundMonitor monitor = AppForegroundMonitor.getInstance();
        // Printing the last evaluated script from inside the listener shows whether the web views
        // had already received setState before the listener was called.
        monitor.listener = foreground -> System.out.println("AppForegroundMonitor listener: foreground=" + foreground
                + ", web view ran " + shadowOf(webView).getLastEvaluatedJavascript());
        monitor.register(app);
        // Screen off, then screen on; each broadcast is delivered by idling the main looper.
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
