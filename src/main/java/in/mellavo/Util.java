/*
 * Static helpers for the notification code: clock and calendar values, per-day counters kept in
 * SharedPreferences, and JSON items read from local storage. setContext must run before the
 * counters, which use the stored Context; the two notif-flag methods take their own Context
 * instead.
 */
package in.mellavo;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static Context context;

    public static void setContext(Context context) {
        Util.context = context;
    }

    public static long getCurrentTimestamp() {
        // Whole seconds, with the milliseconds truncated.
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static int getDayOfYear() {
        // 1 to 366, in the default time zone, like getTodaysDate.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    // 366 after a leap year, else 365: what a day-of-year gap wraps by at the start of a year.
    public static int getDaysInLastYear() {
        GregorianCalendar calendar = new GregorianCalendar();
        // For instance, a last login on day 364 and today day 2, after a 365-day year, give 2 +
        // 365 − 364, a gap of 3 days.
        return calendar.isLeapYear(calendar.get(Calendar.YEAR) - 1) ? 366 : 365;
    }

    public static String getTodaysDate() {
        // This string is also the day key for the counters, so they roll over at local midnight.
        return new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    }

    public static void setNotifTriggeredOrClicked(String prefsName, boolean value, String key, Context context) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getNotifTriggeredOrClicked(String prefsName, String key, Context context) {
        // An unset key reads false.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean canSetMorningNotifTriggered(String prefsName) {
        // Morning and evening notifications are once a day: allowed only while today's count is 0.
        return getTodaysCount(prefsName, "morning_notifs") == 0;
    }

    public static void setMorningNotifTriggered(String prefsName) {
        incrementTodaysCount(prefsName, "morning_notifs");
    }

    public static boolean canSetEveningNotifTriggered(String prefsName) {
        return getTodaysCount(prefsName, "evening_notifs") == 0;
    }

    public static void setEveningNotifTriggered(String prefsName) {
        incrementTodaysCount(prefsName, "evening_notifs");
    }

    // Reads the count that AlarmReceiver increments in its "notification" preferences.
    public static boolean canShowOverallNotifCapReached() {
        // Always counts from the "notification" file, whatever file the increments go to; true
        // while fewer than OVERALL_NOTIF_CAP notifications are counted today.
        return getTodaysCount("notification", "overall_notifs") < Constants.OVERALL_NOTIF_CAP;
    }

    public static void incrementOverallNotif(String prefsName) {
        // Feeds the check above only when prefsName is "notification".
        incrementTodaysCount(prefsName, "overall_notifs");
    }

    public static boolean canPowerUpNotifTrigger(String prefsName) {
        return getTodaysCount(prefsName, "powerup_notifs") < Constants.POWER_UP_NOTIF_CAP;
    }

    public static void incrementPowerUpNotif(String prefsName) {
        incrementTodaysCount(prefsName, "powerup_notifs");
    }

    // A count is kept with the date it was counted on, and is 0 on any other date.
    private static int getTodaysCount(String prefsName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The count's date sits under key + "_date"; a count stored on another date reads 0
        // however large it is.
        return getTodaysDate().equals(prefs.getString(key + "_date", "")) ? prefs.getInt(key, 0) : 0;
    }

    private static void incrementTodaysCount(String prefsName, String key) {
        // On a new day the old count reads 0, so an increment stores 1 with today's date. apply
        // writes asynchronously, but the in-memory preferences show the new value at once.
        int count = getTodaysCount(prefsName, key) + 1;
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(key + "_date", getTodaysDate()).putInt(key, count).apply();
    }

    // The game's models keep their state as JSON items in local storage. A missing item is empty.
    public static JSONObject getStoredJson(String item) throws JSONException {
        String value = Cocos2dxLocalStorage.getItem(item);
        // A missing item reads as "{}"; an item that is not a JSON object throws JSONException to
        // the caller.
        return new JSONObject(value == null ? "{}" : value);
    }
}
