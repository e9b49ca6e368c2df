/*
 * A request goes to the ResultHandler together with a ResultCallbackAdapter that carries the
 * bridge, key, payload and callback. deliverResult builds the StringBooleanPair from the handler's
 * result and flag and calls the callback with the key and payload unchanged.
 */
package h.a.a.a.g;

import h.a.a.a.n.ResultHandler;

/**
 * Hands a request's key and payload to the caller's ResultHandler, and its result back to the
 * request's callback.
 */
public class WebViewBridge {

    public interface Callback {
        void onResult(String key, ResultPayload payload, StringBooleanPair result);
    }

    private final ResultHandler handler;

    public WebViewBridge(ResultHandler handler) {
        this.handler = handler;
    }

    public void request(String key, ResultPayload payload, Callback callback) {
        this.handler.handle(key, payload, new ResultCallbackAdapter(this, key, payload, callback));
    }

    static void deliverResult(WebViewBridge bridge, String key, ResultPayload payload, String result, Boolean flag, Callback callback) {
        // A null flag stays null in the pair.
        callback.onResult(key, payload, new StringBooleanPair(result, flag));
    }
}
