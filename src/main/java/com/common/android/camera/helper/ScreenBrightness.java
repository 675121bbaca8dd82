package com.common.android.camera.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Raises the system screen brightness for the front camera's screen flash and puts the old
 * brightness and mode back afterwards. Needs the WRITE_SETTINGS grant (the caller checks it).
 */
public class ScreenBrightness {
    private static ScreenBrightness instance;
    private final ContentResolver resolver;
    private int savedBrightness = -1;
    private int savedMode;

    private ScreenBrightness(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public static synchronized ScreenBrightness getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenBrightness(context);
        }
        return instance;
    }

    /** Brightness 0..255, in manual mode; the first call keeps the values to restore. */
    public void setBrightness(float brightness) {
        if (savedBrightness < 0) {
            savedMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            savedBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, (int) brightness)));
    }

    public void restoreBrightness() {
        if (savedBrightness < 0) {
            return;
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedMode);
        savedBrightness = -1;
    }
}
