package com.common.android.e;

import static org.junit.Assert.assertEquals;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {

    private static CamcorderProfile profile(int quality, int fileFormat, int width) {
        return ShadowCamcorderProfile.createProfile(10, quality, fileFormat, MediaRecorder.VideoEncoder.H264,
                2000000, 30, width, width * 3 / 4, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1);
    }

    @Test
    public void aMissingQualityFallsBackToOneTheCameraHas() {
        // front camera 1 records only low quality, back camera 0 also high quality
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW, profile(CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, 176));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, profile(CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, 176));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, profile(CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, 1280));

        assertEquals(1280, ProfileHelper.getProfile(0, CamcorderProfile.QUALITY_HIGH).videoFrameWidth);
        assertEquals(1280, ProfileHelper.getProfile(0, CamcorderProfile.QUALITY_1080P).videoFrameWidth);
        CamcorderProfile front = ProfileHelper.getProfile(1, CamcorderProfile.QUALITY_HIGH);
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, front.fileFormat);
    }
}
