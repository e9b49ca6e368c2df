/*
 * setContext must run first: it creates the MixpanelAPI instance with Constants.MIXPANEL_TOKEN and
 * points it at the server URL from resources. trackForNotifs then sends one event with four
 * properties.
 */
package in.mellavo;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

public class MixpanelEvents {
    private static MixpanelAPI mixpanel;

    public static void setContext(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN, false);
        mixpanel.setServerURL(context.getString(R.string.mixpanel_url));
    }

    public static void trackForNotifs(String event, String trackDay, String notifName, long installTimeStamp, String syncId) {
        // Map.of rejects null keys and values, so a null trackDay, notifName or syncId throws
        // NullPointerException.
        mixpanel.trackMap(event, Map.of("trackDay", trackDay, "notifName", notifName, "installTimeStamp", installTimeStamp, "syncId", syncId));
    }
}
