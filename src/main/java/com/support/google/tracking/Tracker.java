package com.support.google.tracking;

import android.content.Context;

import com.android.common.SdkEnv;

/**
 * Tracks app starts: each start of the SDK records an "app_open" event.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        com.support.google.analytics.Tracker.getInstance().track("app_open", SdkEnv.env().versionName);
    }
}
