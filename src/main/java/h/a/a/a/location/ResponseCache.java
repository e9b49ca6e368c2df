/*
 * load hands the url to this instance's NetworkFetcher, with a LocationCallbackAdapter built from
 * this cache and the listener as the fetch callback; each load starts its own fetch.
 */
package h.a.a.a.location;

import h.a.a.a.k.NetworkFetcher;

public class ResponseCache {

    public interface Listener {
        void onError(Throwable error);

        void onSuccess(String response);
    }

    private final NetworkFetcher fetcher = new NetworkFetcher();

    public void load(String url, Listener listener) {
        fetcher.fetch(url, new LocationCallbackAdapter(this, listener));
    }
}
