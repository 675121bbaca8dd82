package com.common.android.exif;

/** One EXIF tag and its value, made by ExifData.newTag and stored by ExifData.setTag. */
public class ExifTag {
    final String name;
    final String value;

    ExifTag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
