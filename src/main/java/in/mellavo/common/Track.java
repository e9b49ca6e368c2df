/*
 * Buffers counter rows in a static list, merges them into the "track" item on save(), and posts
 * the stored item to the tracking server on syncTracking(). Every read-modify-write of the list or
 * the item holds the Track.class lock, which the static synchronized methods share, so a save and
 * a sync cleanup never interleave. setContext must run before syncTracking, which reads the server
 * URL from resources.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Counter rows for the game's tracking server. A row is the nine values of trackCounterNative in
 * order. Rows wait in memory until save() stores them in local storage item "track", a JSON array.
 */
public class Track {
    private static final Track instance = new Track();
    /**
     * Shared by all callers and touched only under the Track.class lock.
     */
    private static final List<JSONArray> pending = new ArrayList<>();
    private static Context context;

    public static void setContext(Context context) {
        Track.context = context;
    }

    public static Track get() {
        return instance;
    }

    public static synchronized void trackCounterNative(String kingdom, String phylum, String className, String family,
            String genus, String species, String subspecies, String value, String data) {
        // One row is the nine strings in call order, kingdom first and data last.
        pending.add(new JSONArray(Arrays.asList(kingdom, phylum, className, family, genus, species, subspecies, value, data)));
    }

    public void save() {
        synchronized (Track.class) {
            // Stored rows come first and new rows go after them, so the item keeps the order of
            // arrival.
            JSONArray rows = getStoredRows();
            for (JSONArray row : pending) {
                rows.put(row);
            }
            // Cleared under the same lock as the write, so a row never lands in the item twice.
            pending.clear();
            Cocos2dxLocalStorage.setItem("track", rows.toString());
        }
    }

    // Posts the stored rows from a new thread. Once the server accepts them they leave the item,
    // and rows stored in the meantime stay.
    public void syncTracking() {
        String url = context.getString(R.string.tracking_url);
        // The snapshot is read on the calling thread and is exactly the set of rows posted.
        JSONArray rows = getStoredRows();
        if (rows.length() == 0) {
            // An empty item makes no request.
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any other status, like a thrown error, leaves every row for the next sync.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    synchronized (Track.class) {
                        JSONArray stored = getStoredRows();
                        JSONArray left = new JSONArray();
                        // Rows are only appended, so the posted rows are the item's first
                        // rows.length: with 3 posted and 5 now stored, rows 3 and 4 are kept.
                        for (int i = rows.length(); i < stored.length(); i++) {
                            left.put(stored.get(i));
                        }
                        Cocos2dxLocalStorage.setItem("track", left.toString());
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures are only logged.
                Log.i("Solitaire", "Tracking sync failed: " + e);
            }
        }).start();
    }

    // A stored item that is not a JSON array counts as no rows.
    private static synchronized JSONArray getStoredRows() {
        try {
            String stored = Cocos2dxLocalStorage.getItem("track");
            return stored == null ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
