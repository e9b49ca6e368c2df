/*
 * Keeps no state of its own: get returns a fresh instance, and every read and write goes straight
 * to the "notifsLog" item.
 */
package in.mellavo;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * The log of sent notifications, local storage item "notifsLog": the entries as one string.
 */
public class NotifsLog {

    // Items are read through Cocos2dxLocalStorage, which holds the context.
    public static void setContext(Context context) {
    }

    public static NotifsLog get() {
        return new NotifsLog();
    }

    public static String getNotifsLogStr() {
        String log = Cocos2dxLocalStorage.getItem("notifsLog");
        return log == null ? "" : log;
    }

    public void save(String entry) {
        // Appends with no separator, so each entry carries its own: a log "x;" saved with "y;"
        // becomes "x;y;". A missing item reads as "", so the first save stores the entry alone.
        Cocos2dxLocalStorage.setItem("notifsLog", getNotifsLogStr() + entry);
    }
}
