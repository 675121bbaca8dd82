/*
 * Tests AlbumActivity against a MediaStore served by LegacyMediaProvider, on mounted external
 * storage with read and write permission granted. Each test first writes 8 x 8 JPEG files and
 * their MediaStore rows through addMedia, then starts the screen and waits for its scan. The grid
 * mixes day headers with tiles, so adapter positions count the headers: photos taken on one day
 * sit at 1, 2, 3 after a header at 0. Helpers drive the real touch paths (long press, clicks, the
 * header's menu, the album sheet dialog). Assertions read the PhotoAdapter, the header views and
 * the shared AlbumCache singleton that the scan fills.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.event.StatusMessageEvent;
import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The album screen over photo and video files registered in MediaStore, started as the camera starts it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * One day in milliseconds, used to put photos on earlier days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today at local noon in epoch milliseconds. Offsets of a few seconds, such as today - 2000 or
     * today + 1000, stay within the same calendar day and share one day header. today - 2 * DAY
     * falls two days earlier and gets its own header.
     */
    private final long today = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    /**
     * Set by start. tearDown pauses, stops and destroys it so the activity does not outlive its
     * test.
     */
    private ActivityController<AlbumActivity> controller;

    @Before
    public void setUp() {
        // Registers the test provider under the MediaStore authority, so the app's queries and the
        // helpers' inserts and queries all reach the same rows.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and granted permissions let the screen's storage paths run as on a
        // device that allows them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A file under Pictures/album with its MediaStore row (a video for .mp4). */
    private File addMedia(String album, String name, long date) throws Exception {
        // Pictures under the storage root, as on a device (the host puts its public folders elsewhere)
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds real JPEG data even for .mp4 names, so anything that decodes it finds
            // an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        // _data is the absolute path the app reads back. datetaken is the date the assertions show
        // the grid sorting and grouping by.
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("datetaken", date);
        // .mp4 names go to the video table and all other names to the images table.
        app.getContentResolver().insert(name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private AlbumActivity start() throws Exception {
        // The controller runs create, start and resume with an explicit intent. The method returns
        // only once the grid has items or the empty view shows, because the scan completes after
        // setup.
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
        // The header is the first child of layoutHeaderContainer.
        return (AlbumHeader) ((ViewGroup) activity.findViewById(R.id.layoutHeaderContainer)).getChildAt(0);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by that amount, running every task posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The thumbnail of the grid cell at that adapter position (date headers count). */
    private static View cell(AlbumActivity activity, int position) {
        // Idles before and after scrolling so the RecyclerView lays out and binds the holder at
        // that position. findViewHolderForAdapterPosition returns null for a position that is not
        // laid out, which would end in a NullPointerException here.
        idle(10);
        RecyclerView grid = activity.findViewById(R.id.mRecyclerView);
        grid.scrollToPosition(position);
        idle(10);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Puts the pointer down at (2, 2) inside the view. Idling 100 ms past the long-press
        // timeout lets the posted long-press check fire before the up arrives, and the up keeps
        // the same down time so both events form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        idle(10);
    }

    private static String selectedCount(AlbumActivity activity) {
        return ((TextView) header(activity).findViewById(R.id.selectStatus)).getText().toString();
    }

    /**
     * True only when exactly one images row has that path; rows in the video table are not
     * searched.
     */
    private static boolean inMediaStore(File file) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{file.getPath()}, null)) {
            return row.getCount() == 1;
        }
    }

    /** Long press on the first cell, taps on the others: select mode with those photos. */
    private static void select(AlbumActivity activity, int... positions) {
        // The first position gets the long press that enters select mode. Later positions are
        // plain clicks, which toggle a photo in select mode, so select(activity, 1, 2) leaves two
        // photos selected.
        longPress(cell(activity, positions[0]));
        for (int i = 1; i < positions.length; i++) cell(activity, positions[i]).performClick();
    }

    /** The header's "more" menu, then one of its entries. */
    private static void menu(AlbumActivity activity, int entry) {
        header(activity).findViewById(R.id.add).performClick();
        // Opens the menu, then idles 300 ms so its posted work completes before the entry is
        // clicked. The second idle lets the click's own posted work run.
        idle(300);
        header(activity).findViewById(entry).performClick();
        idle(10);
    }

    /** The album sheet's row showing that text. */
    private static void pickInSheet(String text) {
        idle(10);
        // The dialog is never drawn, so its RecyclerView is measured and laid out at 480 x 800 by
        // hand to create row children. Every row whose name equals the text is clicked.
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.albumName);
            if (name.getText().toString().equals(text)) rows.getChildAt(i).performClick();
        }
    }

    /** The row of the header's album list that shows that album. */
    private static View albumRow(RecyclerView albums, String album) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView name = albums.getChildAt(i).findViewById(R.id.albumName);
            if (name.getText().toString().equals(album)) return albums.getChildAt(i);
        }
        // Returns null when no laid-out row shows that album.
        return null;
    }

    /**
     * EventBus requires public subscriber methods, so this collector is a public static class.
     * events records each StatusMessageEvent posted while it is registered.
     */
    public static class CameraScreen {
        final List<StatusMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(StatusMessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void scanShowsTheCameraAlbumByDayAndTellsTheCameraItsThumbnail() throws Exception {
        // Three camera files and one trip file. The camera grid is header, a.jpg, v.mp4 (1000 ms
        // older, same day), header, b.jpg (two days older): five items.
        File newest = addMedia("camera", "a.jpg", today);
        addMedia("camera", "b.jpg", today - 2 * DAY);
        addMedia("camera", "v.mp4", today - 1000);
        addMedia("trip", "c.jpg", today);
        CameraScreen camera = new CameraScreen();
        // Registered before start, so the event posted during the scan is caught.
        EventBus.getDefault().register(camera);

        AlbumActivity activity = start();

        // a day header, the photo and the video of today, a header and the older photo
        List<PhotoInfo> album = AlbumCache.getInstance().getAlbumPhotos().get("camera");
        // The cached camera album is newest first, and its second entry is the video, type 1004.
        assertEquals(newest.getPath(), album.get(0).originalUrl);
        assertEquals(1004, album.get(1).type);
        assertEquals(5, grid(activity).getItemCount());
        assertEquals(1002, grid(activity).getItemViewType(0));
        assertEquals(1002, grid(activity).getItemViewType(3));
        // The trip album is scanned and cached too, though the grid shows only the camera album.
        assertEquals(1, AlbumCache.getInstance().getAlbumPhotos().get("trip").size());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutEmpty).getVisibility());
        Host.assertWorded(activity.findViewById(R.id.albumCamera), header(activity).findViewById(R.id.AlbumPrivacy),
                header(activity).findViewById(R.id.albumDirect));
        // Exactly one event arrives. Its flag is false and its message is the newest camera
        // photo's path.
        assertEquals(1, camera.events.size());
        assertFalse(camera.events.get(0).flag);
        assertEquals(newest.getPath(), camera.events.get(0).message);
        // Unregistered so the default bus does not keep this subscriber into later tests.
        EventBus.getDefault().unregister(camera);
    }

    @Test
    public void withoutCameraPhotosTheEmptyViewShows() throws Exception {
        // Only a trip photo exists, so the camera album is empty. The empty view shows, which is
        // also what ends start's wait.
        addMedia("trip", "c.jpg", today);
        AlbumActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(0, grid(activity).getItemCount());
    }

    @Test
    public void theHeaderListSwitchesAlbum() throws Exception {
        addMedia("camera", "a.jpg", today);
        // Two trip photos on the same day, three days back. After the switch the grid holds header
        // plus two tiles: three items.
        addMedia("trip", "c.jpg", today - 3 * DAY);
        addMedia("trip", "d.jpg", today - 3 * DAY);
        AlbumActivity activity = start();
        AlbumHeader header = header(activity);

        // Clicking the album title opens the header's album list. The 300 ms idle lets it come in
        // before its rows are read.
        header.findViewById(R.id.layoutAlbumName).performClick();
        idle(300);
        RecyclerView albums = header.findViewById(R.id.albumListRecyclerView);
        assertEquals(View.VISIBLE, albums.getVisibility());
        albumRow(albums, "trip").performClick();
        idle(300);

        assertEquals(3, grid(activity).getItemCount());
        assertEquals("trip", ((TextView) header.findViewById(R.id.albumName)).getText().toString());
        assertEquals(View.GONE, albums.getVisibility());

        // a photo deleted there: one tap on the title opens the list, with the album's new count
        select(activity, 1);
        header.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Host.idleUntil(() -> grid(activity).getItemCount() == 2);
        header.findViewById(R.id.layoutAlbumName).performClick();
        idle(300);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // The trip row's size text shows the new count, 1.
        assertEquals("1", ((TextView) albumRow(albums, "trip").findViewById(R.id.albumSize)).getText().toString());
    }

    @Test
    public void aTapOpensThePhotoFullScreenAndTheGridFollowsTheBrowser() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("camera", "v.mp4", today - 1000);
        File older = addMedia("camera", "b.jpg", today - 2 * DAY);
        AlbumActivity activity = start();

        cell(activity, 2).performClick();   // the video, after a header and the newest photo
        // The click starts PictureBrowseActivity, and the browser is then built from that same
        // intent.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ActivityController<PictureBrowseActivity> browser = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup();
        ViewPager pager = browser.get().findViewById(R.id.viewPager);
        // The browser pages the album's three media without the headers: a.jpg at 0, v.mp4 at 1,
        // b.jpg at 2. It opens at index 1, the tapped video.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the browser shows the older photo: the album screen records its tiles again
        Map<String, Rect> before = new HashMap<>();
        // An empty map is installed as the crop rects. After paging to index 2 (b.jpg) and idling,
        // the cache holds a different map containing b.jpg's path, so the album screen rebuilt it.
        AlbumCache.getInstance().setCropRects(before);
        pager.setCurrentItem(2);
        idle(200);
        assertNotSame(before, AlbumCache.getInstance().getCropRects());
        assertTrue(AlbumCache.getInstance().getCropRects().containsKey(older.getPath()));
        // Taken down here because tearDown handles only the album screen's controller.
        browser.pause().stop().destroy();
    }

    @Test
    public void longPressStartsSelectingAndBackLeavesIt() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("camera", "b.jpg", today - 1000);
        addMedia("camera", "c.jpg", today - 2000);
        AlbumActivity activity = start();

        // Positions 1 to 3 are a, b and c. The long press selects one photo and starts no
        // activity. Clicks on 2 and 3 raise the count to 3, and clicking 2 again deselects it,
        // leaving 2.
        longPress(cell(activity, 1));
        assertEquals("1 selected", selectedCount(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(activity, 2).performClick();
        cell(activity, 3).performClick();
        assertEquals("3 selected", selectedCount(activity));
        cell(activity, 2).performClick();
        assertEquals("2 selected", selectedCount(activity));

        // Back in select mode leaves that mode but does not finish the activity. After 400 ms the
        // tile's select marker is GONE, and a click starts the browser again.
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
        // Header plus a.jpg.
        assertEquals(2, grid(activity).getItemCount());

        // as the editor does after saving: the new photo on top of its album, the flag set
        PhotoInfo saved = new PhotoInfo();
        // A new file one second after noon stays on the same day, so it joins the existing header
        // rather than adding one.
        saved.originalUrl = saved.thumbnailUrl = addMedia("camera", "edit.jpg", today + 1000).getPath();
        saved.name = "edit.jpg";
        saved.date = today + 1000;
        saved.type = 1003;
        saved.style = 1001;
        AlbumCache.getInstance().getAlbumPhotos().get("camera").add(0, saved);
        AlbumCache.getInstance().setDataChanged(true);
        // Pausing and resuming is what makes the screen check the flag. It then shows header plus
        // two photos and clears the flag.
        controller.pause().resume();

        assertEquals(3, grid(activity).getItemCount());
        assertFalse(AlbumCache.getInstance().isDataChanged());
    }

    @Test
    public void theSelectionIsSharedThroughTheFileProvider() throws Exception {
        addMedia("camera", "a.jpg", today);
        addMedia("camera", "b.jpg", today - 1000);
        AlbumActivity activity = start();
        // Positions 1 and 2 are both photos, so two are shared.
        select(activity, 1, 2);
        header(activity).findViewById(R.id.share).performClick();

        // The started activity is a chooser, and its EXTRA_INTENT is the send.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.ralromex.selfie.beautycamera.FileProvider", uris.get(0).getAuthority());
        // The second URI opens through the app's FileProvider and yields at least one byte.
        assertTrue(app.getContentResolver().openInputStream(uris.get(1)).read() >= 0);
        // Sharing left select mode, so a new long press starts again at "1 selected".
        longPress(cell(activity, 1));   // the share left select mode: a new selection starts at one
        assertEquals("1 selected", selectedCount(activity));
    }

    @Test
    public void deleteAsksFirstThenRemovesFilesAndRows() throws Exception {
        File kept = addMedia("camera", "a.jpg", today);
        File gone = addMedia("camera", "b.jpg", today - 1000);
        AlbumActivity activity = start();
        // Position 2 is b.jpg, which is 1000 ms older than a.jpg.
        select(activity, 2);
        header(activity).findViewById(R.id.delete).performClick();
        // The dialog is showing and nothing is deleted yet.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(gone.exists());

        confirm.findViewById(R.id.yes).performClick();
        // Afterwards the grid is header plus a.jpg, and only b.jpg's file and row are gone.
        Host.idleUntil(() -> grid(activity).getItemCount() == 2);
        assertFalse(gone.exists());
        assertFalse(inMediaStore(gone));
        assertTrue(kept.exists() && inMediaStore(kept));
        assertEquals(1, AlbumCache.getInstance().getAlbumPhotos().get("camera").size());
    }

    @Test
    public void theSelectionMovesToAnotherAlbumOrANewOne() throws Exception {
        File a = addMedia("camera", "a.jpg", today);
        File b = addMedia("camera", "b.jpg", today - 1000);
        addMedia("trip", "c.jpg", today - 2000);
        AlbumActivity activity = start();

        // Position 1 is a.jpg, which is moved into trip through the sheet.
        select(activity, 1);
        menu(activity, R.id.albumMove);
        pickInSheet("trip");
        // b's parent's parent is the Pictures folder, so the target is Pictures/trip/a.jpg.
        File moved = new File(b.getParentFile().getParentFile(), "trip/a.jpg");
        Host.idleUntil(() -> grid(activity).getItemCount() == 2 && inMediaStore(moved)); // the scan is asynchronous
        assertTrue(moved.exists() && inMediaStore(moved));
        assertFalse(a.exists() || inMediaStore(a));
        assertEquals(2, AlbumCache.getInstance().getAlbumPhotos().get("trip").size());
        // a.jpg (today at noon) is newer than c.jpg (today - 2000), so it comes first in the trip
        // album.
        assertEquals(moved.getPath(), AlbumCache.getInstance().getAlbumPhotos().get("trip").get(0).originalUrl); // newest first
        assertEquals("trip", AlbumCache.getInstance().getAlbumPhotos().get("trip").get(0).folder); // the browser's pager opens there

        // Position 1 is now b.jpg. The sheet's create-album row opens an input dialog, which
        // receives the name Party.
        select(activity, 1);
        menu(activity, R.id.albumMove);
        pickInSheet(app.getString(R.string.album_createAlbum));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText("Party");
        input.findViewById(R.id.ok).performClick();
        // The new album folder is created directly under the storage root, not under Pictures.
        File party = new File(Environment.getExternalStorageDirectory(), "Party/b.jpg");
        Host.idleUntil(() -> party.exists());
        // The camera album has no photos left, so the empty view appears once the move completes.
        Host.idleUntil(() -> activity.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertTrue(inMediaStore(party));
        assertTrue(AlbumCache.getInstance().getAlbumNames().contains("Party"));
    }

    @Test
    public void lockMovesTheSelectionIntoThePrivateFolder() throws Exception {
        File a = addMedia("camera", "a.jpg", today);
        File b = addMedia("camera", "b.jpg", today - 1000);
        AlbumActivity activity = start();
        // Both camera photos are selected, then locked through the menu.
        select(activity, 1, 2);
        menu(activity, R.id.albumLockImage);

        // The private folder is .Privacy inside the platform's public Pictures directory.
        File hidden = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Privacy");
        Host.idleUntil(() -> activity.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertTrue(new File(hidden, "a.jpg").exists() && new File(hidden, "b.jpg").exists());
        assertFalse(a.exists() || b.exists() || inMediaStore(a) || inMediaStore(b));
        // The originals and their rows are gone, and the hidden copy gets no MediaStore row.
        assertFalse(inMediaStore(new File(hidden, "a.jpg")));
        // The camera album's name is dropped once it is empty.
        assertFalse(AlbumCache.getInstance().getAlbumNames().contains("camera"));
        assertEquals(0, grid(activity).getItemCount()); // no old tile behind the empty view
    }

    @Test
    public void aPuzzleTakesNinePhotosAtMost() throws Exception {
        // Ten photos 1000 ms apart, all today: header at 0, tiles at 1 to 10.
        for (int i = 0; i < 10; i++) addMedia("camera", i + ".jpg", today - i * 1000);
        AlbumActivity activity = start();
        select(activity, 1);
        menu(activity, R.id.albumPuzzle);
        // Counting the photo selected before the menu, ten photos are offered in all. The count
        // stops at 9, and the latest toast is the nine-photo message.
        for (int i = 2; i <= 10; i++) cell(activity, i).performClick();
        // the grid starts below the header and its strip of chosen photos
        assertTrue(activity.findViewById(R.id.mRecyclerView).getTop() >= header(activity).getBottom());

        assertEquals(app.getString(R.string.album_puzzle_nine_option), ShadowToast.getTextOfLatestToast());
        assertEquals("9", ((TextView) header(activity).findViewById(R.id.puzzleNum)).getText().toString());
        // Runs the pending main-looper tasks so the strip of chosen photos has its children.
        shadowOf(Looper.getMainLooper()).idle();
        Host.assertWorded(((RecyclerView) header(activity).findViewById(R.id.puzzleRecyclerView)).getChildAt(0).findViewById(R.id.delete));
        // puzzleState starts PuzzleActivity with nine photos in the shared PhotoSelectionHolder.
        header(activity).findViewById(R.id.puzzleState).performClick();
        assertEquals(PuzzleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9, PhotoSelectionHolder.getSelectedPhotos().size());
        idle(400); // out of puzzle mode the grid is right below the bar again
        // After 400 ms the grid's top equals the bar's height again.
        assertEquals(header(activity).findViewById(R.id.layoutCommonHeader).getHeight(), activity.findViewById(R.id.mRecyclerView).getTop());
    }
}
