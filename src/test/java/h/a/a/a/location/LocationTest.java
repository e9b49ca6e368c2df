/*
 * Tests LocationTracker and ResponseCache. The tracker returns the best last-known location among
 * the providers its permissions allow: coarse reads only network, fine reads gps too. With
 * FeatureFlags on, it registers itself for updates and removes them after a better location or
 * after ten seconds. isBetterLocation is checked on age and accuracy cases with exact numbers.
 * ResponseCache must deliver either the body or an error to its listener.
 */
package h.a.a.a.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import h.a.a.a.FeatureFlags;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Taken once per test instance, so every location built from it shares one base time.
     */
    private final long now = System.currentTimeMillis();

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void trackerKeepsTheBestFixThatItMayRead() {
        Location gps = fix("gps", now, 10);
        Location network = fix("network", now - 1000, 50);
        shadowOf(manager).setLastKnownLocation("gps", gps);
        shadowOf(manager).setLastKnownLocation("network", network);
        LocationTracker tracker = new LocationTracker(app);

        // Both providers have locations, but with no permission granted nothing can be read.
        assertNull(tracker.getLocation());
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Coarse permission reads only network, even though the gps location is newer and more
        // accurate.
        assertEquals(network, tracker.getLocation());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // With fine permission, gps at 10 m and current time beats network at 50 m and one second
        // older.
        assertEquals(gps, tracker.getLocation());
        shadowOf(manager).setLastKnownLocation("gps", fix("gps", now - 300000, 1));
        // The new gps reading is 300000 ms (five minutes) older; as in betterLocationRules,
        // something 121 s older already loses regardless of accuracy, so the held location stays.
        assertEquals(gps, tracker.getLocation());
    }

    @Test
    public void updatesStopAfterABetterFixOrTenSeconds() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The flag is global and outlives this test, so it is switched back off at the end.
        FeatureFlags.setLocationUpdatesEnabled(true);
        LocationTracker tracker = new LocationTracker(app);

        tracker.getLocation();
        // The tracker is itself the listener registered for gps updates.
        assertTrue(shadowOf(manager).getLocationUpdateListeners("gps").contains(tracker));
        Location better = fix("gps", now, 5);
        tracker.onLocationChanged(better);
        // A better location removes every update registration the tracker holds.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertEquals(better, tracker.getLocation());
        // The later getLocation asks for updates again, this time on the network provider.
        assertTrue(shadowOf(manager).getLocationUpdateListeners("network").contains(tracker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds on the main looper's clock end the updates without any new location
        // arriving.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        FeatureFlags.setLocationUpdatesEnabled(false);
    }

    @Test
    public void coarseOnlyAsksNoUpdatesWithoutANetworkProvider() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // With only coarse permission and no network provider there is nothing the tracker may
        // ask, so it registers no listener and finds no location.
        shadowOf(manager).removeProvider("network");
        FeatureFlags.setLocationUpdatesEnabled(true);
        LocationTracker tracker = new LocationTracker(app);

        assertNull(tracker.getLocation());
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        FeatureFlags.setLocationUpdatesEnabled(false);
    }

    @Test
    public void betterLocationRules() {
        LocationTracker tracker = new LocationTracker(app);
        // Reference for the cases below: gps, time now, accuracy 40 m.
        Location current = fix("gps", now, 40);
        // Anything beats having no location at all.
        assertTrue(tracker.isBetterLocation(current, null));
        // 121 s newer wins even at 900 m accuracy.
        assertTrue(tracker.isBetterLocation(fix("network", now + 121000, 900), current));
        // 121 s older loses even at 1 m accuracy.
        assertFalse(tracker.isBetterLocation(fix("gps", now - 121000, 1), current));
        // 60 s older but more accurate (30 m against 40 m) still wins.
        assertTrue(tracker.isBetterLocation(fix("network", now - 60000, 30), current));
        // Newer with the same accuracy wins.
        assertTrue(tracker.isBetterLocation(fix("network", now + 1000, 40), current));
        // 30 s newer and 200 m less accurate (240 against 40) wins, but only from the same
        // provider; the next line's network reading loses.
        assertTrue(tracker.isBetterLocation(fix("gps", now + 30000, 240), current));
        assertFalse(tracker.isBetterLocation(fix("network", now + 30000, 240), current));
        // 210 m less accurate (250 against 40) loses even from the same provider.
        assertFalse(tracker.isBetterLocation(fix("gps", now + 30000, 250), current));
        // Older with the same accuracy loses.
        assertFalse(tracker.isBetterLocation(fix("gps", now - 1000, 40), current));
    }

    @Test
    public void responseCacheReportsTheBodyOrTheError() throws Exception {
        // A real HTTP server on a free port; the first load succeeds, and once the server is
        // stopped the same URL fails.
        HttpServer server = TrackingServer.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/location";
        List<String> results = new ArrayList<>();
        ResponseCache.Listener listener = new ResponseCache.Listener() {
            @Override
            public void onError(Throwable error) {
                results.add("error");
            }

            @Override
            public void onSuccess(String response) {
                results.add("body:" + response);
            }
        };
        new ResponseCache().load(url, listener);
        awaitResults(results, 1);
        server.stop(0);
        new ResponseCache().load(url, listener);
        awaitResults(results, 2);
        // The server answers with an empty body, delivered to onSuccess as "", and the stopped
        // server gives onError.
        assertEquals(List.of("body:", "error"), results);
    }

    /**
     * Waits up to 100 rounds of 50 ms for count results, idling the main looper so that posted
     * callbacks run. On timeout it just returns and the assertion reports the result.
     */
    private static void awaitResults(List<String> results, int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
