/*
 * Stand-in for the JazzyViewPager library's Util (the library is not served by a registry): only the
 * dp-to-pixel helper that the app calls, written from its caller.
 */
package com.hisham.jazzyviewpagerlib;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
