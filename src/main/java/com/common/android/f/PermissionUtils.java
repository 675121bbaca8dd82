package com.common.android.f;

import android.content.Context;
import android.os.Build;

import com.ralromex.selfie.beautycamera.tool.ScreenUtils;

/**
 * Whether runtime permissions apply, and the screen size and dp conversions the screens lay out
 * with (handed on to ScreenUtils).
 */
public class PermissionUtils {

    /** Runtime permissions are asked for from Android 6.0 (API 23) on. */
    public static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isReady() {
        return needsRuntimePermissions();
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }
}
