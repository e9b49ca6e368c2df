/*
 * Static wrapper that turns each alarm and notification outcome into a Firebase Analytics event
 * with string parameters; init must run first or the events are dropped. logException goes to
 * Crashlytics and does not need init.
 */
package in.mellavo.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Firebase Analytics events and Crashlytics exceptions for the alarms.
 */
public class Analytics {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void alarmEvent(String type) {
        logEvent("alarm", "type", type);
    }

    public static void alarmEventFor(String trackDay, String alarmNo) {
        logEvent("alarm_for", "track_day", trackDay, "alarm_no", alarmNo);
    }

    public static void alarmErrorEvent(String reason) {
        logEvent("alarm_error", "reason", reason);
    }

    public static void notifSentEventFor(String trackDay, String alarmNo, String notifName, String textOrImage) {
        logEvent("notif_sent", "track_day", trackDay, "alarm_no", alarmNo, "notif_name", notifName, "text_or_image", textOrImage);
    }

    public static void notifNotSentEventFor(String trackDay, String alarmNo, String reason) {
        logEvent("notif_not_sent", "track_day", trackDay, "alarm_no", alarmNo, "reason", reason);
    }

    // Parameters come as name, value pairs. Events before init are not logged.
    private static void logEvent(String event, String... params) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length; i += 2) {
            // Parameters must come in an even count; a trailing name without a value throws
            // ArrayIndexOutOfBoundsException. Null values are put as they are.
            bundle.putString(params[i], params[i + 1]);
        }
        // The bundle is built even before init, then discarded.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, bundle);
        }
    }
}
