package com.tapjoy.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Collections;

/**
 * This class observes foreground/background state changes.
 */
public final class AppForegroundMonitor {
    @SuppressLint("StaticFieldLeak")
    private static AppForegroundMonitor instance = new AppForegroundMonitor();

    public interface ForegroundListener {
        /**
         * Will be called when the app becomes foreground/background.
         * @param foreground true if the new state is foreground, false if it's background
         */
        void onStateChanged(boolean foreground);
    }

    public BroadcastReceiver receiver;

    public Context context;
    /**
     * Defaults to false, so the app counts as foreground until told otherwise.
     */
    public boolean background;
    public boolean registered;
    
    public ForegroundListener listener;

    /**
     * Gets an instance of {@link AppForegroundMonitor}.
     */
    public static AppForegroundMonitor getInstance() {
        return instance;
    }

    /**
     * Acts only on an actual change, so repeated reports of the same state are ignored. While not
     * registered, the flag still updates but nobody is notified.
     */
    static void updateBackgroundState(AppForegroundMonitor monitor, boolean background) {
        if (monitor.background != background) {
            monitor.background = background;
            if (monitor.registered) {
                monitor.notifyWebViews();
                ForegroundListener listener = monitor.listener;
                if (listener != null) {
                    // The listener receives the foreground value, the inverse of the stored
                    // background flag.
                    listener.onStateChanged(monitor.isForeground());
                }
            }
        }
    }

    /**
     * Returns true if the app is visible to a user.
     */
    public final boolean isForeground() {
        return !background;
    }

    private AppForegroundMonitor() {
       
    }

    /**
     * Starts watching the screen: screen off counts as background and screen on as foreground.
     */
    public final void register(Context context) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBackgroundState(AppForegroundMonitor.this, Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this.receiver, filter);
        this.registered = true;
    }

    public final void notifyWebViews() {
        
        boolean isForeground = !background;
        for (WebViewEntry entry : Collections.unmodifiableCollection(WebViewRegistry.getInstance().webViewEntries)) {
            WebViewContainer container = entry.container;
            // Entries whose WebView has been garbage-collected are skipped.
            if (container.webViewRef.get() != null) {
                String state = isForeground ? "foregrounded" : "backgrounded";
                JsBridge.getInstance().callMethod(container.getId(), "setState", state);
            } 
        }
    }

    
}
