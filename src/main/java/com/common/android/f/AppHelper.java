package com.common.android.f;

import android.content.Context;

/**
 * Start-up hook of the camera screen (CameraActivity.onCreate). Nothing in the app reads a value
 * that it could prepare, so it keeps nothing and does nothing.
 */
public class AppHelper {

    public static void init(Context context) {
    }
}
