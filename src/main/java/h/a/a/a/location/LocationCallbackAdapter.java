/*
 * Forwards NetworkFetcher success and error callbacks to a ResponseCache.Listener. Each callback
 * checks the listener for null first, so an adapter built without a listener drops both results.
 */
package h.a.a.a.location;

import h.a.a.a.k.NetworkFetcher;

class LocationCallbackAdapter implements NetworkFetcher.Callback {

    final ResponseCache owner;
    final ResponseCache.Listener listener;

    LocationCallbackAdapter(ResponseCache responseCache, ResponseCache.Listener listener) {
        this.owner = responseCache;
        this.listener = listener;
    }

    @Override
    public void onError(Throwable error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    @Override
    public void onSuccess(String response) {
        if (this.listener != null) {
            this.listener.onSuccess(response);
        }
    }
}
