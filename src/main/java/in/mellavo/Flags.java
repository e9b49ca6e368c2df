/*
 * Loads the "flags" item once per get() into a private JSONObject. Getters read the last
 * notification times, with 0 for a missing key, setters change only that copy, and save writes it
 * back.
 */
package in.mellavo;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification times in seconds, local storage item "flags".
 */
public class Flags {
    private final JSONObject data;

    private Flags(JSONObject data) {
        this.data = data;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    /**
     * A missing item gives an empty object; an item that is not JSON throws JSONException.
     */
    public static Flags get() throws JSONException {
        return new Flags(Util.getStoredJson("flags"));
    }

    public long getLastDailyNotif() {
        return data.optLong("lastDailyNotif");
    }

    public long getLastSenderNotif() {
        return data.optLong("lastSenderNotif");
    }

    public long getLastEventNotif() {
        return data.optLong("lastEventNotif");
    }

    public void setLastDailyNotif(long timestamp) throws JSONException {
        data.put("lastDailyNotif", timestamp);
    }

    public void setLastEventNotif(long timestamp) throws JSONException {
        data.put("lastEventNotif", timestamp);
    }

    // The source names the caller; every caller's flags go to the same item.
    public void save(String source) {
        // The whole object replaces the item, so of two Flags saved one after another, the later
        // one's values win.
        Cocos2dxLocalStorage.setItem("flags", data.toString());
    }
}
