/*
 * Caches the "event" item's JSON in a static object and answers each query from it with opt
 * defaults, so a missing key reads as false or 0. The first query loads the item, and later
 * queries reuse the cached object until h() runs again.
 */
package f.a.a;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's event state, local storage item "event", loaded on first use and by h().
 */
public class a {
    private static JSONObject state;

    private static JSONObject state() {
        // state is null only before the first load; h() always leaves it non-null, so later
        // queries skip the reload.
        if (state == null) {
            h();
        }
        return state;
    }

    // An event is present: the item holds one.
    public static boolean g() {
        // An absent item is read as "{}", which has no keys and so counts as no event.
        return state().length() > 0;
    }

    // The player joined the event.
    public static boolean f() {
        return state().optBoolean("joined");
    }

    // The player collected the event's reward.
    public static boolean e() {
        return state().optBoolean("rewardCollected");
    }

    // The event's end time in seconds, 0 when unknown.
    public static long b() {
        return state().optLong("endTime");
    }

    // The player's rank, 0 when none.
    public static int c() {
        return state().optInt("rank");
    }

    // The rival's rank.
    public static int d() {
        return state().optInt("rivalRank");
    }

    // Reloads the state from local storage. An item that is not JSON counts as no event.
    public static void h() {
        try {
            state = Util.getStoredJson("event");
        } catch (JSONException e) {
            state = new JSONObject();
        }
    }
}
