/*
 * Holds one process-wide switch for location updates; it reads false until
 * setLocationUpdatesEnabled sets it.
 */
package h.a.a.a;

public class FeatureFlags {
    private static boolean locationUpdatesEnabled;

    public static boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public static void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }
}
