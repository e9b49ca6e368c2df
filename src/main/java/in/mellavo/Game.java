/*
 * Reads the "game" item into a private JSONObject at get() and answers every getter from that
 * snapshot; nothing here writes it back. The opt getters give 0, false or "" for a missing key, so
 * an empty item reads as all zeros.
 */
package in.mellavo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's saved state, local storage item "game". Each getter reads the JSON field of its name.
 */
public class Game {
    private final JSONObject data;

    private Game(JSONObject data) {
        this.data = data;
    }

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    /**
     * Each call reads local storage again; an item that is not JSON throws JSONException.
     */
    public static Game get() throws JSONException {
        return new Game(Util.getStoredJson("game"));
    }

    public int getConsecutiveLogins() {
        return data.optInt("consecutiveLogins");
    }

    // Day of year of the last login, 0 when there is none.
    public int getLastLogin() {
        return data.optInt("lastLogin");
    }

    public long getNextdailyClaimTime() {
        return data.optLong("nextDailyClaimTime");
    }

    public boolean shouldShowDailyBonusCalendarNotif() {
        return data.optBoolean("showDailyBonusCalendarNotif");
    }

    public int getNextDailyRewardDay() {
        return data.optInt("nextDailyRewardDay");
    }

    public int getDBCVariant() {
        return data.optInt("dbcVariant");
    }

    public long getInstallTimeStamp() {
        return data.optLong("installTimeStamp");
    }

    public int getPersistentNotifsVariant() {
        return data.optInt("persistentNotifsVariant");
    }

    public int getPuzCompleted() {
        return data.optInt("puzCompleted");
    }

    public int getTotalPuzzles() {
        return data.optInt("totalPuzzles");
    }

    /**
     * Returned as an int: a JSON number gives its value, and a missing key gives 0.
     */
    public int getIsDailyChallengePopupShown() {
        return data.optInt("isDailyChallengePopupShown");
    }

    // The dd/MM/yyyy date on which the mystery reward was last shown.
    public String getMysteryLastShownTime() {
        // A missing key gives "", which no dd/MM/yyyy date equals, so it never matches
        // Util.getTodaysDate.
        return data.optString("mysteryLastShownTime");
    }

    // "dcProgress" maps dd/MM/yyyy dates to the daily challenge's progress on that day.
    public int getDcProgress(String date) {
        JSONObject progress = data.optJSONObject("dcProgress");
        // A missing dcProgress object and a date missing from it both give 0.
        return progress == null ? 0 : progress.optInt(date);
    }

    public int getCountMagicRemaining() {
        return data.optInt("countMagicRemaining");
    }

    public int getCountShuffleRemaining() {
        return data.optInt("countShuffleRemaining");
    }
}
