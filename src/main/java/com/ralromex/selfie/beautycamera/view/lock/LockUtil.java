/*
 * Saves and reads string values by key in one app-private shared preferences file, so both methods
 * share the same store.
 */
package com.ralromex.selfie.beautycamera.view.lock;

import android.content.Context;
import android.content.SharedPreferences;

public class LockUtil {

    public enum LOCK_ACTION {
        RESET,
        CHANGE,
        SET,
        VERIFY
    }

    public static void putPreference(Context context, String key, String value) {
        SharedPreferences lockPrefs = context.getSharedPreferences("file_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lockPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getPreference(Context context, String key, String def) {
        SharedPreferences lockPrefs = context.getSharedPreferences("file_share", Context.MODE_PRIVATE);
        // Returns def when the key has never been written.
        return lockPrefs.getString(key, def);
    }
}
