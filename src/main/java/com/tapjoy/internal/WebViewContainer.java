/*
 * Pairs an id with a weakly held WebView so that registering a view does not keep it alive; once
 * the view is collected, webViewRef.get() returns null and JsBridge passes over it.
 */
package com.tapjoy.internal;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * A web view, held weakly, and the id under which JsBridge reaches it.
 */
public final class WebViewContainer {
    public final WeakReference<WebView> webViewRef;
    private final String id;

    public WebViewContainer(String id, WebView webView) {
        this.id = id;
        this.webViewRef = new WeakReference<>(webView);
    }

    public String getId() {
        return this.id;
    }
}
