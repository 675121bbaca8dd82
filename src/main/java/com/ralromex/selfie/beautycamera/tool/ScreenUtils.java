/*
 * Reads widths in pixels from display metrics and converts dp to pixels.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Width of the default display as the window manager reports it.
   */
  public static int getWindowWidth(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  public static int dpToPx(Context context, float dp) {
    // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
