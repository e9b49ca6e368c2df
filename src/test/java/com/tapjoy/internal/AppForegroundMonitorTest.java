/*
 * Checks that AppForegroundMonitor, once registered on the application, turns screen-off and
 * screen-on broadcasts into a setState JavaScript call on every web view in WebViewRegistry and a
 * listener call with the foreground flag. It also checks that updateBackgroundState records the
 * state even when unregistered, but only a registered monitor whose state really changes tells
 * anyone. Both the monitor and the registry are singletons shared by every test in the run, so
 * setUp resets their fields before each test.
 */
package com.tapjoy.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppForegroundMonitor monitor = AppForegroundMonitor.getInstance();
    private final List<Boolean> told = new ArrayList<>();
    private WebView webView;

    @Before
    public void setUp() {
        webView = new WebView(app);
        // The registry keeps entries from earlier tests, so it is emptied to leave only this
        // test's web view.
        WebViewRegistry.getInstance().webViewEntries.clear();
        WebViewRegistry.getInstance().webViewEntries.add(new WebViewEntry(new WebViewContainer("offer", webView)));
        // Resets the singleton so register really registers and the first screen-off counts as a
        // change.
        monitor.registered = false;
        monitor.background = false;
        monitor.listener = told::add;
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenChangesReachTheWebViewsAndTheListener() {
        monitor.register(app);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("setState(\"backgrounded\")", shadowOf(webView).getLastEvaluatedJavascript());
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("setState(\"foregrounded\")", shadowOf(webView).getLastEvaluatedJavascript());
        // The listener receives the foreground flag: false after screen off, then true after
        // screen on.
        assertEquals(List.of(false, true), told);
    }

    @Test
    public void onlyRegisteredChangesAreTold() {
        // While unregistered, the flag is stored but no JavaScript runs and the listener is not
        // called.
        AppForegroundMonitor.updateBackgroundState(monitor, true);
        assertTrue(monitor.background);
        monitor.registered = true;
        // Registered, but background is already true, so this is no change and nobody is told.
        AppForegroundMonitor.updateBackgroundState(monitor, true);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(told.isEmpty());

        // true to false is a real change: the web view gets the foregrounded state and the
        // listener gets true.
        AppForegroundMonitor.updateBackgroundState(monitor, false);
        assertEquals("setState(\"foregrounded\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of(true), told);
    }
}
