package com.common.android.exif;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The EXIF tags of a camera JPEG: read from its bytes, changed or added by tag id, and written
 * with a new bitmap by saveJpeg.
 */
public class ExifData {
    public static final int ORIENTATION_TAG = 0;
    public static final int GPS_IMG_DIRECTION_REF_TAG = 1;
    public static final int GPS_IMG_DIRECTION_TAG = 2;

    /** EXIF name of each tag id above. */
    private static final String[] TAG_NAMES = {ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_GPS_IMG_DIRECTION_REF, ExifInterface.TAG_GPS_IMG_DIRECTION};
    /** Tags of the camera's JPEG that saveJpeg carries into the new file. */
    private static final String[] KEPT_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_IMG_DIRECTION_REF, ExifInterface.TAG_GPS_IMG_DIRECTION};

    private final Map<String, String> values = new LinkedHashMap<>();

    public void read(byte[] jpeg) throws IOException {
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
        values.clear();
        for (String name : KEPT_TAGS) {
            String value = exif.getAttribute(name);
            if (value != null) {
                values.put(name, value);
            }
        }
    }

    /** null when the tag is absent or not a whole number. */
    public Integer getTagIntValue(int tagId) {
        String value = values.get(TAG_NAMES[tagId]);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public ExifTag newTag(int tagId, Object value) {
        return new ExifTag(TAG_NAMES[tagId], String.valueOf(value));
    }

    public void setTag(ExifTag tag) {
        values.put(tag.name, tag.value);
    }

    /** Clockwise rotation of an EXIF orientation value; mirrored and unknown values count as 0. */
    public static int toDegrees(short orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Writes the bitmap as a JPEG (quality 90) to path, with these tags. */
    public void saveJpeg(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        for (Map.Entry<String, String> tag : values.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        exif.saveAttributes();
    }
}
