/*
 * Declares a capability check and a lookup of a CamcorderProfile for a camera and quality.
 */
package com.common.android.e;

import android.media.CamcorderProfile;

interface CamcorderProvider {

    public boolean isSupported();

    public CamcorderProfile getProfile(int cameraId, int quality);

}
