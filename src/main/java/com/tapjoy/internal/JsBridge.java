/*
 * Runs a JavaScript call in every live registered web view whose container id matches, through one
 * shared instance. callMethod reads WebViewRegistry's entries, skips views already collected, and
 * evaluates the script without reading its result.
 */
package com.tapjoy.internal;

import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONArray;

public final class JsBridge {
    private static final JsBridge instance = new JsBridge();

    public static JsBridge getInstance() {
        return instance;
    }

    /**
     * Runs method(args) as JavaScript in the registered web views with this id, each argument
     * written as a JSON value.
     */
    public void callMethod(String id, String method, Object... args) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        // Stripping the array's brackets leaves the JSON literals comma-separated: args "a", 2
        // give ["a",2] and the script method("a",2), and no args give method().
        String script = method + "(" + json.substring(1, json.length() - 1) + ")";
        for (WebViewEntry entry : WebViewRegistry.getInstance().webViewEntries) {
            WebView webView = entry.container.webViewRef.get();
            if (webView != null && entry.container.getId().equals(id)) {
                webView.evaluateJavascript(script, null);
            }
        }
    }
}
