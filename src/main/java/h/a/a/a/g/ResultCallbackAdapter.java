/*
 * Adapts a ResultHandler.Listener to WebViewBridge by capturing the bridge, a key, a payload and a
 * bridge callback when built. When a result arrives, it hands these together with the result
 * string and flag to the static WebViewBridge.deliverResult.
 */
package h.a.a.a.g;

import h.a.a.a.n.ResultHandler;

class ResultCallbackAdapter implements ResultHandler.Listener {

    final WebViewBridge owner;
    final String key;
    final ResultPayload payload;
    final WebViewBridge.Callback callback;

    ResultCallbackAdapter(WebViewBridge webViewBridge, String key, ResultPayload resultPayload, WebViewBridge.Callback callback) {
        this.owner = webViewBridge;
        this.key = key;
        this.payload = resultPayload;
        this.callback = callback;
    }

    @Override // h.a.a.a.n.ResultHandler.Listener
    public void onResult(String result, Boolean flag) {
        WebViewBridge.deliverResult(this.owner, this.key, this.payload, result, flag, this.callback);
    }

}
