/*
 * Implementations get a request's key and payload and later call the listener with a string result
 * and a Boolean flag, which WebViewBridge pairs up.
 */
package h.a.a.a.n;

import h.a.a.a.g.ResultPayload;

/**
 * Handles a bridge request for the bridge's caller and reports its result to the listener.
 */
public interface ResultHandler {

    interface Listener {
        void onResult(String result, Boolean flag);
    }

    void handle(String key, ResultPayload payload, Listener listener);
}
