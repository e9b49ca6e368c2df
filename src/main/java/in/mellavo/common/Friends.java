/*
 * get() reads the "friends" item afresh on each call into a private JSONObject; a missing item
 * gives an empty object, and one that is not JSON throws JSONException.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's friends, local storage item "friends".
 */
public class Friends {
    private final JSONObject data;

    private Friends(JSONObject data) {
        this.data = data;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    public static Friends get() throws JSONException {
        return new Friends(Util.getStoredJson("friends"));
    }
}
