/*
 * get() reads the "user" item afresh on each call into a private JSONObject; a missing item gives
 * an empty object, and one that is not JSON throws JSONException.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player, local storage item "user".
 */
public class User {
    private final JSONObject data;

    private User(JSONObject data) {
        this.data = data;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    public static User get() throws JSONException {
        return new User(Util.getStoredJson("user"));
    }

    public String getSyncId() {
        // optString gives "" for a missing key, never null, which Map.of in
        // MixpanelEvents.trackForNotifs accepts.
        return data.optString("syncId");
    }
}
