/*
 * Keeps one process-wide list of entries, reached through getInstance; callers add and read
 * entries on the public list directly, and the list accepts duplicates.
 */
package com.tapjoy.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views that JsBridge and AppForegroundMonitor reach.
 */
public final class WebViewRegistry {
    private static final WebViewRegistry instance = new WebViewRegistry();

    public final List<WebViewEntry> webViewEntries = new ArrayList<>();

    public static WebViewRegistry getInstance() {
        return instance;
    }
}
