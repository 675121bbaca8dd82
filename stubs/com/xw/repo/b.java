/*
 * Stand-in for the seek bar library's (com.xw.repo) size and device helper, which no registry
 * serves: only the members BeautySeekBar calls.
 */
package com.xw.repo;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

public class b {
    /** dp to pixels on this device. */
    public static int a(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Whether the device is one of Xiaomi's, whose windows place a floating bubble lower. */
    public static boolean a() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
