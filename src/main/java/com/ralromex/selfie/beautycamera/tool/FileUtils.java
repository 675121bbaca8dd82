/*
 * Two static helpers: one turns a byte count into a short size label, the other opens a video file
 * in whatever app handles ACTION_VIEW.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

  /**
   * 格式化单位
   */
  public static String formatFileSize(long size) {
    // The "#.00" pattern always prints two decimals, so 1536 bytes gives 1536 / 1024 = 1.5, shown
    // as "1.50KB", and 500 bytes gives "500.00B".
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "0B";
    if (size == 0) {
      return fileSizeString;
    }
    if (size != 0) {
      // Each branch divides by the unit below its upper bound: 1048576 is 1024², 1073741824 is
      // 1024³, and anything from 1024³ up is shown in GB.
      if (size < 1024) {
        fileSizeString = df.format((double) size) + "B";
      } else if (size < 1048576) {
        fileSizeString = df.format((double) size / 1024) + "KB";
      } else if (size < 1073741824) {
        fileSizeString = df.format((double) size / 1048576) + "MB";
      } else {
        fileSizeString = df.format((double) size / 1073741824) + "GB";
      }
    }
    return fileSizeString;
  }

  /** 播放视频 */
  public static void openVideo(Context ctx, String filePath) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is needed because ctx may be a non-Activity context, which cannot start an
      // activity without it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".FileProvider". getUriForFile throws
        // IllegalArgumentException when the path lies outside the provider's configured roots,
        // which the catch below swallows.
        Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getPackageName()+".FileProvider", new File(filePath));
        intent.setDataAndType(contentUri, "video/*");
        ctx.startActivity(intent);
      } else {
        intent.setDataAndType(Uri.parse("file://" + filePath), "video/mp4");
        ctx.startActivity(intent);
      }

    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
}
