package com.android.common;

import android.util.Log;

/**
 * The SDK's log: lines are written only when the "Sdk" tag is loggable at debug level
 * (adb shell setprop log.tag.Sdk DEBUG).
 */
public class SdkLog {
    private static final String TAG = "Sdk";

    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        if (debug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
