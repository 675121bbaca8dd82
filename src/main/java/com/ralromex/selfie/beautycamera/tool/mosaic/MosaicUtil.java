package com.ralromex.selfie.beautycamera.tool.mosaic;

import android.graphics.Bitmap;

/**
 * Builds the pixelated copy of a picture that the mosaic brush reveals.
 */
public class MosaicUtil {

    public enum MosaicType {
        MOSAIC, ERASER
    }

    /**
     * Returns a new picture of the same size, tiled with square cells each filled with the colour
     * of the source pixel at the cell's centre (or the last pixel inside it at the edges).
     */
    public static Bitmap makeMosaic(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // A cell is a sixtieth of the longer side, at least 8 px.
        int cell = Math.max(8, Math.max(w, h) / 60);
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int top = 0; top < h; top += cell) {
            int bottom = Math.min(top + cell, h);
            for (int left = 0; left < w; left += cell) {
                int right = Math.min(left + cell, w);
                int color = pixels[Math.min(top + cell / 2, bottom - 1) * w + Math.min(left + cell / 2, right - 1)];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        out[y * w + x] = color;
                    }
                }
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
