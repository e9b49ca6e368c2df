/*
 * get() reads the "quests" item afresh on each call into a private JSONObject; a missing item
 * gives an empty object, and an item that is not JSON throws JSONException.
 */
package in.mellavo.pspn;

import android.content.Context;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's quests, local storage item "quests".
 */
public class Quests {
    private final JSONObject data;

    private Quests(JSONObject data) {
        this.data = data;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    public static Quests get() throws JSONException {
        return new Quests(Util.getStoredJson("quests"));
    }
}
