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
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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

    private static AlbumHeader header(AlbumActivity activity) {
        return (AlbumHeader) ((ViewGroup) activity.findViewById(R.id.layoutHeaderContainer)).getChildAt(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The thumbnail of the grid cell at that adapter position (date headers count). */
    private static View cell(AlbumActivity activity, int position) {
        idle(10);
        RecyclerView grid = activity.findViewById(R.id.mRecyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        idle(10);
    }

    private static String selectedCount(AlbumActivity activity) {
        return ((TextView) header(activity).findViewById(R.id.selectStatus)).getText().toString();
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

    @Test
    public void theHeaderListSwitchesAlbum() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("trip", "c.jpg", today - 3 * DAY);
        addMedia("trip", "d.jpg", today - 3 * DAY);
        AlbumActivity activity = start();
        AlbumHeader header = header(activity);

        header.findViewById(R.id.layoutAlbumName).performClick();
        idle(300);
        RecyclerView albums = header.findViewById(R.id.albumListRecyclerView);
        assertEquals(View.VISIBLE, albums.getVisibility());
        View trip = null;
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView name = albums.getChildAt(i).findViewById(R.id.albumName);
            if (name.getText().toString().equals("trip")) trip = albums.getChildAt(i);
        }
        trip.performClick();
        idle(300);

        assertEquals(3, grid(activity).getItemCount());
        assertEquals("trip", ((TextView) header.findViewById(R.id.albumName)).getText().toString());
        assertEquals(View.GONE, albums.getVisibility());
    }

    @Test
    public void aTapOpensThePhotoFullScreenAndTheGridFollowsTheBrowser() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("camera", "v.mp4", today - 1000);
        File older = addMedia("camera", "b.jpg", today - 2 * DAY);
        AlbumActivity activity = start();

        cell(activity, 2).performClick();   // the video, after a header and the newest photo
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ActivityController<PictureBrowseActivity> browser = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup();
        ViewPager pager = browser.get().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the browser shows the older photo: the album screen records its tiles again
        Map<String, Rect> before = new HashMap<>();
        AlbumCache.getInstance().setCropRects(before);
        pager.setCurrentItem(2);
        idle(200);
        assertNotSame(before, AlbumCache.getInstance().getCropRects());
        assertTrue(AlbumCache.getInstance().getCropRects().containsKey(older.getPath()));
        browser.pause().stop().destroy();
    }

    @Test
    public void longPressStartsSelectingAndBackLeavesIt() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("camera", "b.jpg", today - 1000);
        addMedia("camera", "c.jpg", today - 2000);
        AlbumActivity activity = start();

        longPress(cell(activity, 1));
        assertEquals("1 selected", selectedCount(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(activity, 2).performClick();
        cell(activity, 3).performClick();
        assertEquals("3 selected", selectedCount(activity));
        cell(activity, 2).performClick();
        assertEquals("2 selected", selectedCount(activity));

        activity.onBackPressed();
        idle(400);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, ((View) cell(activity, 1).getParent()).findViewById(R.id.selectStatus).getVisibility());
        cell(activity, 1).performClick();   // a tap browses again
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAlbumReloadsWhenAnotherScreenChangedIt() throws Exception {
        addMedia("camera", "a.jpg", today);
        AlbumActivity activity = start();
        assertEquals(2, grid(activity).getItemCount());

        // as the editor does after saving: the new photo on top of its album, the flag set
        PhotoInfo saved = new PhotoInfo();
        saved.originalUrl = saved.thumbnailUrl = addMedia("camera", "edit.jpg", today + 1000).getPath();
        saved.name = "edit.jpg";
        saved.date = today + 1000;
        saved.type = 1003;
        saved.style = 1001;
        AlbumCache.getInstance().getAlbumPhotos().get("camera").add(0, saved);
        AlbumCache.getInstance().setDataChanged(true);
        controller.pause().resume();

        assertEquals(3, grid(activity).getItemCount());
        assertFalse(AlbumCache.getInstance().isDataChanged());
    }
}
