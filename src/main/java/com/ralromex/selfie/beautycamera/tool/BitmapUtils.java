package com.ralromex.selfie.beautycamera.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap transforms used by the camera screen. */
public class BitmapUtils {

  /**
   * Scales the bitmap by sx, sy about its origin, so (-1, 1) mirrors it left to right. The source
   * is recycled when a new bitmap replaces it.
   */
  public static Bitmap transform(Bitmap bitmap, float sx, float sy) {
    if (bitmap == null) {
      return null;
    }
    Matrix matrix = new Matrix();
    matrix.setScale(sx, sy);
    Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    if (result != bitmap) {
      bitmap.recycle();
    }
    return result;
  }
}
