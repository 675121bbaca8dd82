/*
 * Reports itself as unsupported, yet still passes profile lookups straight to
 * CamcorderProfile.get.
 */
package com.common.android.e;

import android.media.CamcorderProfile;

public class DefaultCamcorderProvider implements CamcorderProvider {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public CamcorderProfile getProfile(int cameraId, int quality) {
        return CamcorderProfile.get(cameraId, quality);
    }
}
