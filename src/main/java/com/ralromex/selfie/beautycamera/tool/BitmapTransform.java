package com.ralromex.selfie.beautycamera.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns and mirrors a bitmap. Each call returns a new bitmap and leaves the source untouched,
 * since the source may still be on screen.
 */
public class BitmapTransform {

    /** Turns by degrees: -90 to the left, 90 to the right; a quarter turn swaps width and height. */
    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Mirrors with the scale factors: (-1, 1) left to right, (1, -1) top to bottom. */
    public static Bitmap flip(Bitmap src, int sx, int sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
