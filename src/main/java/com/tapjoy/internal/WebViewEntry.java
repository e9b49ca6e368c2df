/*
 * Wraps one WebViewContainer as an element of WebViewRegistry's entry list.
 */
package com.tapjoy.internal;

public final class WebViewEntry {
    public final WebViewContainer container;

    public WebViewEntry(WebViewContainer container) {
        this.container = container;
    }
}
