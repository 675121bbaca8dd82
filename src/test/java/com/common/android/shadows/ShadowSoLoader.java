package com.common.android.shadows;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side stand-in, registered for every test in robolectric.properties: SoLoader.init() cannot
 * find native libraries on the JVM (nativeLibraryDir is null), so it switches SoLoader to its test
 * mode instead. CameraApplication's Fresco start-up then runs as on a device.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
