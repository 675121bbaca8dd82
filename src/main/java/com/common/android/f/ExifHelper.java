/*
 * Parses EXIF from an in-memory JPEG and turns its orientation tag into degrees.
 */
package com.common.android.f;

import android.util.Log;

import com.common.android.exif.ExifData;

import java.io.IOException;

public class ExifHelper {

    public static ExifData readExif(byte[] jpegData) {
        ExifData exif = new ExifData();
        try {
            exif.read(jpegData);
        } catch (IOException e) {
            Log.w("CameraExif", "Failed to read EXIF data", e);
        }
        return exif;
    }

    public static int getOrientation(ExifData exif) {
        Integer val = exif.getTagIntValue(ExifData.ORIENTATION_TAG);
        // A missing orientation tag yields 0 degrees.
        return val == null ? 0 : ExifData.toDegrees(val.shortValue());
    }
}
