/*
 * get() reads the "experiment" item and keeps it as the current variants, replacing any earlier
 * read; getChosenVariant answers from that static copy without reading storage.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's experiment variants, local storage item "experiment": experiment name to variant.
 */
public class Experiment {
    private static Experiment current;
    private final JSONObject variants;

    private Experiment(JSONObject variants) {
        this.variants = variants;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    public static Experiment get() throws JSONException {
        current = new Experiment(Util.getStoredJson("experiment"));
        return current;
    }

    // Answers from the variants that get() read last, "0" before that.
    public static String getChosenVariant(String name) {
        // A missing name also gives "0", and optString turns a non-string value into text, so a
        // stored 2 reads as "2".
        return current == null ? "0" : current.variants.optString(name, "0");
    }
}
