package com.common.android.camera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.OrientationEventListener;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.camera.callback.VideoSaveTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The camera's rules: preview size, orientation rounding, saving a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    private static Camera.Size size(int w, int h) {
        Camera camera = Shadow.newInstanceOf(Camera.class);
        return camera.new Size(w, h);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePreviewSizeMatchesTheRatioNearestTheScreensShortSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Camera.Size> sizes = new ArrayList<>();
        sizes.add(size(640, 480));
        sizes.add(size(1280, 720));
        sizes.add(size(1920, 1080));
        sizes.add(size(1440, 1080));
        // screen 720x1280 px: 16:9 nearest 720 high; 4:3: 640x480 (240 off) before 1440x1080 (360 off)
        assertEquals(1280, CameraUtils.getOptimalPreviewSize(activity, sizes, 16 / 9.0).width);
        assertEquals(640, CameraUtils.getOptimalPreviewSize(activity, sizes, 4 / 3.0).width);
        // no size of the ratio: the nearest height of all
        assertEquals(1280, CameraUtils.getOptimalPreviewSize(activity, sizes, 1.0).width);
    }

    @Test
    public void orientationSnapsToQuartersAndHoldsNearTheBoundary() {
        int unknown = OrientationEventListener.ORIENTATION_UNKNOWN;
        assertEquals(0, CameraUtils.roundOrientation(30, unknown));
        assertEquals(90, CameraUtils.roundOrientation(60, unknown));
        assertEquals(0, CameraUtils.roundOrientation(350, unknown));
        assertEquals(0, CameraUtils.roundOrientation(49, 0));   // not yet 50 degrees away
        assertEquals(90, CameraUtils.roundOrientation(50, 0));
        assertEquals(270, CameraUtils.roundOrientation(310, 0)); // across 0
        assertEquals(180, CameraUtils.roundOrientation(220, 180));
    }

    @Test
    public void aSavedVideoIsRenamedFromTmpAndRegistered() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera");
        dir.mkdirs();
        File target = new File(dir, "VID_1.mp4");
        File tmp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new byte[100]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, target.getPath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri[] result = new Uri[1];
        boolean[] called = new boolean[1];
        new VideoSaveTask(tmp.getPath(), 2500, values, uri -> {
            result[0] = uri;
            called[0] = true;
        }, RuntimeEnvironment.getApplication().getContentResolver()).execute();
        Host.idleUntil(() -> called[0]);
        assertFalse(tmp.exists());
        assertTrue(target.exists());
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(result[0], null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(target.getPath(), row.getString(row.getColumnIndex("_data")));
            assertEquals(100, row.getLong(row.getColumnIndex("_size")));
            assertEquals(2500, row.getLong(row.getColumnIndex("duration")));
        }

        // nothing recorded: nothing registered, and the callback hears null
        called[0] = false;
        new VideoSaveTask(tmp.getPath(), 10, values, uri -> {
            result[0] = uri;
            called[0] = true;
        }, RuntimeEnvironment.getApplication().getContentResolver()).execute();
        Host.idleUntil(() -> called[0]);
        assertNull(result[0]);
    }
}
