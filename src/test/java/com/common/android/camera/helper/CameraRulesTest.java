/*
 * Checks camera helper rules one case at a time: picking a preview size when none matches the
 * picture's ratio, snapping a sensor orientation to a multiple of 90 with a hold zone, handling a
 * video file that was never written, and falling back to a lower camcorder profile. Each test
 * calls the helper directly with hand-built inputs, so no camera has to be opened.
 */
package com.common.android.camera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.OrientationEventListener;

import com.common.android.Host;
import com.common.android.camera.callback.VideoSaveTask;
import com.common.android.e.ProfileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The camera's rules: preview size, orientation rounding, saving a recorded video, the camcorder profile. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    private static Camera.Size size(int w, int h) {
        // Camera.Size is an inner class and needs an enclosing Camera; Shadow.newInstanceOf
        // supplies one without opening a device.
        Camera camera = Shadow.newInstanceOf(Camera.class);
        return camera.new Size(w, h);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void withoutASizeOfThePicturesRatioThePreviewTakesTheNearestHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sizes have ratios of about 1.33, 1.78 and 1.78, none of them 1.0. Their heights are
        // 480, 720 and 1080, and 720 matches the screen width exactly, so 1280x720 wins.
        List<Camera.Size> sizes = new ArrayList<>();
        sizes.add(size(640, 480));
        sizes.add(size(1280, 720));
        sizes.add(size(1920, 1080));
        // screen 720x1280 px: no 1:1 size, so the height nearest 720
        assertEquals(1280, CameraUtils.getOptimalPreviewSize(activity, sizes, 1.0).width);
    }

    @Test
    public void orientationSnapsToQuartersAndHoldsNearTheBoundary() {
        int unknown = OrientationEventListener.ORIENTATION_UNKNOWN;
        // With no previous orientation the angle goes to the nearest multiple of 90: 30 gives 0,
        // 60 gives 90, and 350 rounds to 360, which wraps to 0.
        assertEquals(0, CameraUtils.roundOrientation(30, unknown));
        assertEquals(90, CameraUtils.roundOrientation(60, unknown));
        assertEquals(0, CameraUtils.roundOrientation(350, unknown));
        assertEquals(0, CameraUtils.roundOrientation(49, 0));   // not yet 50 degrees away
        assertEquals(90, CameraUtils.roundOrientation(50, 0));
        assertEquals(270, CameraUtils.roundOrientation(310, 0)); // across 0
        // 220 is only 40 degrees from the held 180, inside the hold zone, so 180 is kept rather
        // than rounding.
        assertEquals(180, CameraUtils.roundOrientation(220, 180));
    }

    @Test
    public void aVideoWithNothingRecordedIsNotRegistered() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4").getPath());
        // Uri.EMPTY marks "no answer yet", so the wait below can tell a null result apart from a
        // callback that has not run.
        Uri[] result = {Uri.EMPTY};
        // The .tmp path was never created, as when nothing was recorded; the task is expected to
        // answer null instead of inserting a row.
        new VideoSaveTask(values.getAsString(MediaStore.Video.Media.DATA) + ".tmp", 10, values, uri -> result[0] = uri,
                RuntimeEnvironment.getApplication().getContentResolver()).execute();
        Host.idleUntil(() -> result[0] != Uri.EMPTY);
        assertNull(result[0]);
    }

    @Test
    public void aCameraWithoutAHighProfileRecordsWithItsLowOne() {
        // Only a QUALITY_LOW profile, 176x144, exists for camera 1. Asking for QUALITY_HIGH
        // therefore has to fall back to it, which the width of 176 confirms.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(10,
                CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 176, 144, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        assertEquals(176, ProfileHelper.getProfile(1, CamcorderProfile.QUALITY_HIGH).videoFrameWidth);
    }
}
