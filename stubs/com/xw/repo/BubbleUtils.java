/*
 * Stand-in for the seek bar library's (com.xw.repo) BubbleUtils, its size and device helper, which
 * no registry serves: only the members BeautySeekBar calls (public here, as it calls them from
 * another package).
 */
package com.xw.repo;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

public class BubbleUtils {
    /** dp to pixels on this device. */
    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Whether the device runs Xiaomi's MIUI (here: is a Xiaomi device), whose windows place a bubble lower. */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
