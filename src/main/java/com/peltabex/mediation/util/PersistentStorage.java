/*
 * Stores string values in a private SharedPreferences file, with typed setters that turn ints,
 * longs and booleans into strings and typed getters that parse them back. The public constants
 * name keys for getValue and setValue. Each read goes to the preferences again, and writes are
 * queued with apply rather than committed synchronously.
 */
package com.peltabex.mediation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PersistentStorage {

    // Container for stuff we absolutely need to persist between runs (Session Counts, etc...)
    private static String PREFS_FILE = "FuseSDK";

    public static final String DEVICE_IDENTIFIER = "deviceID";

    // Whenever a user is opted out of tracking
    public static final String OPT_OUT = "optInStatus";

    public static final String USER_TRACKING = "trackingEnabled";

    public static final String PLAY_NUMBER = "playNumber";

    // Various GCM-related statuses/data
    public static final String GCM_OPEN_INTENT = "GCM_Open_Intent";
    public static final String GCM_SENDER_ID = "GCM_Sender_Id";
    public static final String GCM_ICON_ID = "GCM_Icon_Id";
    public static final String GCM_DRAWER_ICON_ID = "GCM_Drawer_Icon_Id";
    public static final String GCM_APP_VERSION = "GCM_App_Version";
    public static final String GCM_TOKEN = "GCM_Token";
    public static final String GCM_RECORD_PENDING = "GCM_Record_Pending";
    public static final String GCM_TOKEN_ON_SERVER = "GCM_Token_On_Server";
    public static final String GCM_TOKEN_ON_SERVER_EXPIRATION = "GCM_Token_On_Server_Expiration";
    public static final String GCM_TOKEN_ON_SERVER_LIFESPAN = "GCM_Token_On_Server_Lifespan";
    public static final String GCM_BACKOFF_MS = "GCM_Backoff";

    private final SharedPreferences sharedPrefs;

    public PersistentStorage(@NonNull Context context) {
        sharedPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        // Returns null when the key is absent, which getInt and getLong treat as the default.
        return sharedPrefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory map at once and writes the file asynchronously, so a read
        // straight after this call sees the new value.
        sharedPrefs.edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        setValue(key, String.valueOf(value));
    }

    public void setValue(String key, long value) {
        setValue(key, String.valueOf(value));
    }

    public void setValue(String key, boolean value) {
        // Stored as the text "true" or "false", which can be read back through getValue.
        setValue(key, value ? "true" : "false");
    }

    public int getInt(String key, int defaultValue) {
        int ret = defaultValue;

        String str = getValue(key);
        if (str != null) {
            try {
                ret = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                // Text that is not a decimal int, such as "abc" or "3000000000" (beyond int
                // range), falls back to the default.
                ret = defaultValue;
            }
        }

        return ret;
    }

    public long getLong(String key, long defaultValue) {
        long ret = defaultValue;

        String str = getValue(key);
        if (str != null) {
            try {
                // A value stored with setValue(int) also parses here, since both setters write
                // plain decimal text.
                ret = Long.parseLong(str);
            } catch(NumberFormatException ignored) {
                ret = defaultValue;
            }
        }

        return ret;
    }
}
