/*
 * Keeps an integer rating state for each app version in private shared preferences, under a key
 * built from "rater_" and the version name that init caches. Call init first so later reads and
 * writes use the current version's key.
 */
package com.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

class MainSettings {
    /**
     * Static, so all instances share it; it stays null if init is skipped or the lookup fails,
     * making the key "rater_null".
     */
    private static String str_app_ver;
    private final static String STR_PREF = "FC_PREF";

    public void init(Context context) {
        try {
            str_app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
    }

    public void setRatingState(Context context, int state) {
        try {
            SharedPreferences shPref = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            String key = "rater_" + str_app_ver;
            SharedPreferences.Editor editor = shPref.edit();
            editor.putInt(key, state);
            // apply queues the write asynchronously instead of blocking like commit.
            editor.apply();
        } catch(Exception e) {
            Log.d("rlt", e.getMessage());
        }
    }

    public int getRatingState(Context context) {
        int result = -1;

        try {
            SharedPreferences shPref = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            String key = "rater_" + str_app_ver;
            result = shPref.getInt(key, -1);
            // First call for this app version: store 0, but still report -1
            if (result == -1) {
                SharedPreferences.Editor editor = shPref.edit();
                editor.putInt(key, 0);
                editor.apply();
            }
        } catch(Exception e) {
            Log.d("rlt", e.getMessage());
        }

        // Returns -1 both for an unseen version and when an exception occurs.
        return result;
    }
}
