package com.common.android.e;

import android.media.CamcorderProfile;
import android.os.Build;

/**
 * Picks the camcorder profile provider for the device and the profile for a camera.
 */
public class ProfileHelper {
    public static final String TAG = "ProfileHelper";

    static CamcorderProvider getProvider() {
        // the Nexus 5 (board "hammerhead", Qualcomm) has its own provider
        if ("hammerhead".equals(Build.DEVICE)) {
            return new QcomNexus5CamcorderProvider();
        }
        return new DefaultCamcorderProvider();
    }

    /**
     * The profile of the given quality, else QUALITY_HIGH, else QUALITY_LOW, which every camera that
     * records video has.
     */
    public static CamcorderProfile getProfile(int cameraId, int quality) {
        CamcorderProvider provider = getProvider();
        CamcorderProfile profile = provider.getProfile(cameraId, quality);
        if (profile == null) {
            profile = provider.getProfile(cameraId, CamcorderProfile.QUALITY_HIGH);
        }
        if (profile == null) {
            profile = provider.getProfile(cameraId, CamcorderProfile.QUALITY_LOW);
        }
        return profile;
    }
}
