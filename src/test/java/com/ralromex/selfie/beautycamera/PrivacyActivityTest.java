/*
 * Opens the private album as the album screen's privacy button does, answers its lock request, and
 * drives it over small JPEGs in Pictures/.Privacy on shadowed, mounted external storage with a
 * legacy media provider. Helpers write photos with staggered modification times, find a named
 * photo's grid tile, let animations run and wait until the grid holds a given count. The tests
 * cover the grid and full-screen browsing, adding camera photos through the picker, unlocking,
 * moving, sharing and deleting a selection, and two loads running at once. setUp empties
 * AlbumCache so album lists start empty.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.f.AppSettings;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseBuilder;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** The private album, opened as the album screen opens it, over photos written into Pictures/.Privacy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private File privacy;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and granted read/write permissions let the screens' storage code run as
        // on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        privacy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Privacy");
        privacy.mkdirs();
        // as on a device, the public Pictures folder lies in the external storage root (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(privacy.getParentFile().getParentFile().toPath());
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        AlbumCache.getInstance().setAlbumPhotos(new HashMap<String, ArrayList<PhotoInfo>>());
        AlbumCache.getInstance().setAlbumNames(new ArrayList<String>());
    }

    private File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Goes back by charAt(1) seconds: "p1.jpg" has '1' (49), so 49 s, and "p2.jpg" 50 s, so p1
        // is newer. Names such as q1 and q10 share that character and get equal times.
        file.setLastModified(System.currentTimeMillis() - name.charAt(1) * 1000L); // p1 newest
        return file;
    }

    /** The image view of the photo's grid tile, once the grid has laid it out. */
    private static View tile(BaseActivity screen, String name) throws InterruptedException {
        final View[] image = new View[1];
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.mRecyclerView);
        Host.idleUntil(() -> {
            // Only laid-out rows have holders, so the loop is repeated until the named photo's row
            // appears.
            for (int i = 0; i < screen.scannedPhotos.size(); i++) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                if (holder != null && name.equals(screen.scannedPhotos.get(i).name)) {
                    image[0] = holder.itemView.findViewById(R.id.image);
                }
            }
            return image[0] != null;
        });
        return image[0];
    }

    /** The header's fades and the menu's zoom run their course. */
    private static void settle() {
        // Moves the main looper's clock 400 ms so queued animations finish before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    private static void waitForGrid(final PrivacyActivity screen, final int photos) throws InterruptedException {
        // When there are photos the adapter holds one extra item for the day header, so 2 photos
        // mean 3 items; with none it holds 0.
        Host.idleUntil(() -> screen.recentPhotos.size() == photos && screen.photoAdapter.getItemCount() == photos + (photos > 0 ? 1 : 0));
    }

    /** The intent AlbumActivity starts when its header's privacy button is tapped. */
    private Intent fromAlbum() throws InterruptedException {
        // A real AlbumActivity supplies the intent, so the private album gets whatever extras the
        // album screen sets.
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        Host.idleUntil(() -> album.findViewById(R.id.AlbumPrivacy) != null);
        album.findViewById(R.id.AlbumPrivacy).performClick();
        return shadowOf(album).getNextStartedActivity();
    }

    /** Opens the private album and answers its lock screen; waits for the grid when passed. */
    private PrivacyActivity open(int lockResult) throws InterruptedException {
        PrivacyActivity privacyActivity = Robolectric.buildActivity(PrivacyActivity.class, fromAlbum()).setup().get();
        ShadowActivity.IntentForResult lock = shadowOf(privacyActivity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // 102 is the lock request; the add picker uses 100.
        assertEquals(102, lock.requestCode);
        // A cancelled lock finishes the private album, an OK result keeps it open, as the first
        // test checks.
        shadowOf(privacyActivity).receiveResult(lock.intent, lockResult, null);
        return privacyActivity;
    }

    @Test
    public void theAlbumScreenOpensThePrivateAlbumBehindTheLock() throws Exception {
        assertEquals(PrivacyActivity.class.getName(), fromAlbum().getComponent().getClassName());

        // no PIN yet and the setting on: the guide mask leads there too
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).put("auto_security", true);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_mask).getVisibility());
        Host.assertWorded(album.findViewById(R.id.privacy_nav));
        album.findViewById(R.id.privacy_nav).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        assertTrue(open(Activity.RESULT_CANCELED).isFinishing());
        assertFalse(open(Activity.RESULT_OK).isFinishing());
    }

    @Test
    public void privatePhotosShowAsAGridAndOpenFullScreen() throws Exception {
        photo(privacy, "p1.jpg");
        photo(privacy, "p2.jpg");
        PrivacyActivity screen = open(Activity.RESULT_OK);
        waitForGrid(screen, 2);
        // Index 0 is the day header, so the newest photo, p1, sits at 1.
        assertEquals("p1.jpg", screen.scannedPhotos.get(1).name); // a day header, then newest first

        tile(screen, "p2.jpg").performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ArrayList<PhotoInfo> pages = browse.getParcelableArrayListExtra(PictureBrowseBuilder.PHOTO_LIST);
        // With the header removed, CURRENT_POSITION indexes straight into the photo pages.
        pages.remove(0); // the browser pages without the day header
        assertEquals(new File(privacy, "p2.jpg").getPath(), pages.get(browse.getIntExtra(PictureBrowseBuilder.CURRENT_POSITION, -1)).originalUrl);

        // a long press there opens the album pager over the private photos
        PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup().get();
        ((android.view.ViewGroup) browser.findViewById(R.id.viewPager)).getChildAt(0).performLongClick();
        Intent pager = shadowOf(browser).getNextStartedActivityForResult().intent;
        // The pager started by the long press stays open over the private photos.
        assertFalse(Robolectric.buildActivity(GalleryActivity.class, pager).setup().get().isFinishing());
    }

    private File cameraPhoto(String album, String name) throws IOException {
        File file = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album), name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // Without a row in the media store the picker would not list the file.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    @Test
    public void theAddButtonMovesChosenCameraPhotosIn() throws Exception {
        File camera = cameraPhoto("camera", "c1.jpg");
        File trip = cameraPhoto("trip", "t2.jpg");
        PrivacyActivity screen = open(Activity.RESULT_OK);
        waitForGrid(screen, 0);
        Host.assertWorded(screen.findViewById(R.id.privacyAdd));

        screen.findViewById(R.id.privacyAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, add.requestCode);
        final PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, add.intent).setup().get();
        final RecyclerView grid = (RecyclerView) select.findViewById(R.id.mRecyclerView);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Adapter position 1 holds the first photo of the album shown.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        // and one from another album, picked in the header's list
        select.findViewById(R.id.layoutAlbumName).performClick();
        settle();
        RecyclerView albums = (RecyclerView) select.findViewById(R.id.albumListRecyclerView);
        for (int i = 0; i < albums.getChildCount(); i++) {
            // Switches the picker to the "trip" album from the header's list, so one photo comes
            // from each album.
            if ("trip".equals(((android.widget.TextView) albums.getChildAt(i).findViewById(R.id.albumName)).getText().toString())) albums.getChildAt(i).performClick();
        }
        settle();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        select.findViewById(R.id.privacyOk).performClick();
        Host.idleUntil(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen files left their old folders and AlbumCache, so each album list is empty.
        assertFalse(camera.exists() || trip.exists());
        // each leaves its own album
        for (ArrayList<PhotoInfo> album : AlbumCache.getInstance().getAlbumPhotos().values()) assertTrue(album.isEmpty());

        // The private album reloads once it receives the picker's result; it then lists both
        // photos.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitForGrid(screen, 2);
        // The test accepts c1 at either of the first two positions.
        assertEquals(new File(privacy, "c1.jpg").getPath(), screen.recentPhotos.get(screen.recentPhotos.get(0).name.equals("c1.jpg") ? 0 : 1).originalUrl);
    }

    @Test
    public void aSelectionIsUnlockedMovedSharedAndDeleted() throws Exception {
        for (String name : new String[] {"p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg"}) {
            photo(privacy, name);
        }
        File cameraRoll = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        final PrivacyActivity screen = open(Activity.RESULT_OK);
        waitForGrid(screen, 4);

        // A long press starts selection with p2, a tap adds p1.
        tile(screen, "p2.jpg").performLongClick();
        tile(screen, "p1.jpg").performClick();
        // the select bar lies over the private album's header and takes the taps
        settle();
        // Host.tap goes through the screen at the button's position, so the select bar over the
        // header must receive it.
        Host.tap(screen, screen.findViewById(R.id.add));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMenu).getVisibility());
        settle();
        // Unlocking moves both selected files to DCIM/Camera and adds them to the "Camera" album,
        // newest first; two photos remain in the grid.
        Host.tap(screen, screen.findViewById(R.id.albumLockImage));
        waitForGrid(screen, 2);
        assertEquals("p1.jpg", AlbumCache.getInstance().getAlbumPhotos().get("Camera").get(0).name); // newest first
        assertTrue(new File(cameraRoll, "p1.jpg").exists() && new File(cameraRoll, "p2.jpg").exists());
        assertFalse(new File(privacy, "p1.jpg").exists() || new File(privacy, "p2.jpg").exists());

        // move: whichever album is picked, the photo leaves for the camera roll
        tile(screen, "p3.jpg").performLongClick();
        screen.findViewById(R.id.albumMove).performClick();
        RecyclerView albums = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        // The dialog's album list is laid out only after the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForGrid(screen, 1);
        assertTrue(new File(cameraRoll, "p3.jpg").exists());

        tile(screen, "p4.jpg").performLongClick();
        settle();
        Host.tap(screen, screen.findViewById(R.id.share));
        // The screen starts a chooser; the ACTION_SEND intent is inside it as EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // through the app's FileProvider
        assertTrue(stream.getPath().endsWith("/Pictures/.Privacy/p4.jpg"));
        // Sharing ends selection mode.
        assertFalse(screen.editMode);

        tile(screen, "p4.jpg").performLongClick();
        settle();
        Host.tap(screen, screen.findViewById(R.id.delete));
        // Deleting asks for confirmation; the empty view appears once the last photo is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Host.idleUntil(() -> screen.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertFalse(new File(privacy, "p4.jpg").exists());
    }

    @Test
    public void twoLoadsAtOnceListEachPhotoOnce() throws Exception {
        for (int i = 0; i < 150; i++) {
            photo(privacy, "q" + i + ".jpg");
        }
        // The lock answer starts the first load of 150 photos.
        PrivacyActivity screen = open(Activity.RESULT_OK); // its first load runs
        screen.findViewById(R.id.privacyAdd).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returning from the picker starts a second load before the first one is known to have
        // finished.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null); // a second as the picker returns
        waitForGrid(screen, 150);
        // Waits a second and checks again, so a load finishing later and adding its photos a
        // second time would change the count.
        Thread.sleep(1000); // the later load's result too
        waitForGrid(screen, 150);
    }
}
