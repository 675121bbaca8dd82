package com.common.android.e;

import android.media.CamcorderProfile;

public class DefaultCamcorderProvider implements CamcorderProvider {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public CamcorderProfile getProfile(int intent, int truth) {
        return CamcorderProfile.get(intent, truth);
    }
}
