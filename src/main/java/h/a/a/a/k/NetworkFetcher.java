/*
 * Each fetch starts its own thread, reads the whole body into memory as UTF-8 text, and posts
 * either onSuccess or onError through a Handler on the main Looper, so the callbacks run on the
 * main thread.
 */
package h.a.a.a.k;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL's body off the main thread and reports the outcome on the main thread.
 */
public class NetworkFetcher {

    public interface Callback {
        void onError(Throwable error);

        void onSuccess(String response);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void fetch(String url, Callback callback) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (IOException e) {
                // Only IOException is caught; a malformed URL raises MalformedURLException, which
                // is an IOException, so it also reaches onError.
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }
}
