package com.common.android.f;

import android.os.Build;

/** Features that depend on the Android version. */
public class ApiLevels {
    /** MediaStore's image width and height columns exist from API 16 on. */
    public static final boolean HAS_IMAGE_SIZE_COLUMNS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
