package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.event.StatusMessageEvent;
import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The album screen over photo and video files registered in MediaStore, started as the camera starts it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final long today = System.currentTimeMillis();
    private ActivityController<AlbumActivity> controller;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A file under Pictures/album with its MediaStore row (a video for .mp4). */
    private File addMedia(String album, String name, long date) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("datetaken", date);
        app.getContentResolver().insert(name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private AlbumActivity start() throws Exception {
        controller = Robolectric.buildActivity(AlbumActivity.class, new Intent(app, AlbumActivity.class)).setup();
        AlbumActivity activity = controller.get();
        Host.idleUntil(() -> grid(activity).getItemCount() > 0
                || activity.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static PhotoAdapter grid(AlbumActivity activity) {
        return (PhotoAdapter) ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter();
    }

    public static class CameraScreen {
        final List<StatusMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(StatusMessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void scanShowsTheCameraAlbumByDayAndTellsTheCameraItsThumbnail() throws Exception {
        File newest = addMedia("camera", "a.jpg", today);
        addMedia("camera", "b.jpg", today - 2 * DAY);
        addMedia("camera", "v.mp4", today - 1000);
        addMedia("trip", "c.jpg", today);
        CameraScreen camera = new CameraScreen();
        EventBus.getDefault().register(camera);

        AlbumActivity activity = start();

        // a day header, the photo and the video of today, a header and the older photo
        List<PhotoInfo> album = AlbumCache.getInstance().getAlbumPhotos().get("camera");
        assertEquals(newest.getPath(), album.get(0).originalUrl);
        assertEquals(1004, album.get(1).type);
        assertEquals(5, grid(activity).getItemCount());
        assertEquals(1002, grid(activity).getItemViewType(0));
        assertEquals(1002, grid(activity).getItemViewType(3));
        assertEquals(1, AlbumCache.getInstance().getAlbumPhotos().get("trip").size());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(1, camera.events.size());
        assertFalse(camera.events.get(0).flag);
        assertEquals(newest.getPath(), camera.events.get(0).message);
        EventBus.getDefault().unregister(camera);
    }

    @Test
    public void withoutCameraPhotosTheEmptyViewShows() throws Exception {
        addMedia("trip", "c.jpg", today);
        AlbumActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(0, grid(activity).getItemCount());
    }
}
