package com.common.android.f;

import android.util.Log;

import java.io.IOException;

public class ExifHelper {

    /**
     * Never returns null: on an IOException the failure is logged and a possibly empty ExifData is
     * returned.
     */
    public static com.common.android.d.ExifData readExif(byte[] jpegData) {
        com.common.android.d.ExifData exif = new com.common.android.d.ExifData();
        try {
            exif.read(jpegData);
        } catch (IOException e) {
            Log.w("CameraExif", "Failed to read EXIF data", e);
        }
        return exif;
    }

    public static int getOrientation(com.common.android.d.ExifData exif) {
        // A missing orientation tag yields 0 degrees rather than an error.
        Integer val = exif.getTagIntValue(com.common.android.d.ExifData.ORIENTATION_TAG);
        return val == null ? 0 : com.common.android.d.ExifData.toDegrees(val.shortValue());
    }
}
