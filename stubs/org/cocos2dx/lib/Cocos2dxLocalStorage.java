/*
 * Keeps one static database and table, so setContext and then init must run before getItem or
 * setItem.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the game engine's local storage (the engine is not part of this project): a
 * key/value table in an SQLite database, holding the game's saved state as JSON items.
 */
public class Cocos2dxLocalStorage {
    private static Context context;
    private static SQLiteDatabase database;
    private static String table;

    public static void setContext(Context context) {
        Cocos2dxLocalStorage.context = context;
    }

    // Opens the database of the current context, so a new context gets its own storage.
    public static boolean init(String dbName, String tableName) {
        if (database != null) {
            database.close();
        }
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        table = tableName;
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static String getItem(String key) {
        try (Cursor cursor = database.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[] {key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void setItem(String key, String value) {
        database.execSQL("REPLACE INTO " + table + " (key, value) VALUES (?, ?)", new Object[] {key, value});
    }
}
