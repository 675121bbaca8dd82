/*
 * Writes a three-photo Camera album into DCIM/Camera and installs it in the AlbumCache singleton
 * as the only album. Also starts a local GeocodeServer whose URL is passed through the geocode.url
 * system property. The tests then drive GalleryActivity, the album pager, and the screens it
 * starts: the zoom viewer MyGalleryActivity, PictureDetailActivity, the editor hub for a result,
 * and ShareActivity. Started intents are taken from Robolectric's queue one at a time and the next
 * screen is built from each by hand. Results come back through receiveResult. The field album is
 * the list put into the cache, so removals made through the screens show up in it, and later steps
 * read its new first entry.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.camera.activity.CameraActivity;
import com.common.android.f.ImageStorage;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseBuilder;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.FileUtils;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.tool.zoom.PhotoView;

import geocode.GeocodeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The album pager (opened from the photo browser) and the screens it leads to, over photos the
 * test writes into DCIM/Camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The camera folder under the storage root. photo() compares folders against this exact
     * object.
     */
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    private ArrayList<PhotoInfo> album;
    private GeocodeServer geocoder;
    /**
     * Set by openPagerFromBrowser so a test can pause and resume the pager.
     */
    private ActivityController<GalleryActivity> pagerScreen;

    @Before
    public void writeAlbum() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        // FileProvider keeps the storage roots of the first test's folders for the whole process
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        camera.mkdirs();
        album = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            // Each starting photo gets type 1003, the type these tests give images; the video uses
            // 1004.
            album.add(photo(name, 1003));
        }
        // A fresh map and a fresh name list replace whatever an earlier test left in the
        // singleton. The data-changed flag starts false, so a reload seen later comes from the
        // test's own step.
        AlbumCache.getInstance().setAlbumPhotos(new HashMap<String, ArrayList<PhotoInfo>>());
        AlbumCache.getInstance().getAlbumPhotos().put("Camera", album);
        AlbumCache.getInstance().setAlbumNames(new ArrayList<>(Collections.singletonList("Camera")));
        AlbumCache.getInstance().setDataChanged(false);

        File places = File.createTempFile("places", ".tsv");
        // Tab-separated latitude, longitude and name, with two places on opposite sides of the
        // world, so a point near the first can only match the first.
        Files.write(places.toPath(), "40.4\t-80.0\tTest Place, Pittsburgh\n-33.9\t151.2\tFar Away\n"
                .getBytes(StandardCharsets.UTF_8));
        geocoder = new GeocodeServer(places, 0);
        geocoder.start();
        System.setProperty("geocode.url", geocoder.url());
    }

    @After
    public void stopGeocoder() {
        System.clearProperty("geocode.url");
        geocoder.stop();
    }

    private PhotoInfo photo(String name, int type) {
        return photo(camera, name, type);
    }

    private PhotoInfo photo(File folder, String name, int type) {
        // Each file is a 40 x 30 bitmap of one colour. The MediaStore row checks for width 40 and
        // height 30 come from here.
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ImageStorage.saveBitmap(bitmap, file.getPath(), 90);
        PhotoInfo photo = new PhotoInfo();
        photo.originalUrl = file.getPath();
        photo.thumbnailUrl = file.getPath();
        photo.name = name;
        // "Camera" is chosen by reference comparison with the camera field, which passes only for
        // that same File object. Any other folder is named by its last path segment.
        photo.folder = folder == camera ? "Camera" : folder.getName();
        photo.type = type;
        return photo;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The photo browser as the album screens open it; a long press on a photo opens the pager. */
    private GalleryActivity openPagerFromBrowser(ArrayList<PhotoInfo> album) {
        Intent browse = new Intent(app, PictureBrowseActivity.class)
                .putParcelableArrayListExtra(PictureBrowseBuilder.PHOTO_LIST, album)
                .putExtra(PictureBrowseBuilder.CURRENT_POSITION, album.size() - 1);
        PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup().get();
        ViewPager pages = browser.findViewById(R.id.viewPager);
        // The long click must be handled and must start the pager for a result.
        assertTrue(page(pages, album.size() - 1).performLongClick());
        ShadowActivity.IntentForResult next = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), next.intent.getComponent().getClassName());
        pagerScreen = Robolectric.buildActivity(GalleryActivity.class, next.intent).setup();
        GalleryActivity gallery = pagerScreen.get();
        // on the photo pressed
        assertEquals(album.size() - 1, ((ViewPager) gallery.findViewById(R.id.mViewPager)).getCurrentItem());
        // the pager's result reaches the browser, which closes so the grid reloads
        shadowOf(browser).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(browser.isFinishing());
        // Drains every plain start queued on the pager so far, so later getNextStartedActivity
        // calls see only what the test's own clicks start.
        while (shadowOf(gallery).getNextStartedActivity() != null) {
            // the pager's own start, asked for above
        }
        return gallery;
    }

    /** The page of the pager at a position: the one in view once it is the current item. */
    private static View page(ViewPager pager, int position) {
        // Without smooth scrolling, the current page lands at the pager's scroll offset. The fixed
        // 320 x 480 measure and layout creates the pages, and the child whose left edge equals
        // scrollX is the one in view: with pages one width apart, position 2 sits at left 640
        // while scrollX is 640.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 480);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void albumPagerPagesActsOnThePhotoAndTellsTheCallerToReload() throws Exception {
        // With d.jpg and the video the album has five entries, pages 0 to 4, with the video last.
        album.add(photo("d.jpg", 1003));
        album.add(photo("v.mp4", 1004));
        GalleryActivity gallery = openPagerFromBrowser(album);
        ViewPager pager = gallery.findViewById(R.id.mViewPager);
        assertEquals(5, pager.getAdapter().getCount());

        // a video page plays in the device's player, through the app's FileProvider
        View videoTag = page(pager, 4).findViewById(R.id.videoTag);
        assertEquals(View.VISIBLE, videoTag.getVisibility());
        Host.assertWorded(videoTag);
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.videoTag).getVisibility());
        page(pager, 4).findViewById(R.id.videoTag).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());

        // the action menu comes in
        page(pager, 0);
        gallery.findViewById(R.id.collspan).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutMenu).getVisibility());

        // lock: the photo goes to the private folder and leaves the album
        File a = new File(album.get(0).originalUrl);
        gallery.findViewById(R.id.albumLockImage).performClick();
        assertFalse(a.exists());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ".Privacy/a.jpg").exists());
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(AlbumCache.getInstance().isDataChanged());

        // delete after the confirmation
        File b = new File(album.get(0).originalUrl);
        gallery.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(b.exists());
        assertEquals(3, AlbumCache.getInstance().getAlbumPhotos().get("Camera").size());

        // move into another album, picked in the sheet
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        // An Other album with one photo is added to the cache by hand so the sheet lists it.
        AlbumCache.getInstance().getAlbumPhotos().put("Other", new ArrayList<>(Collections.singletonList(photo(other, "o.jpg", 1003))));
        AlbumCache.getInstance().getAlbumNames().add("Other");
        File c = new File(album.get(0).originalUrl);
        gallery.findViewById(R.id.albumMove).performClick();
        android.support.v7.widget.RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        // The sheet is laid out 2000 px tall so all its rows exist as children. The row at adapter
        // position 3 is clicked, and the checks below show that it moves c.jpg into Other.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 2000);
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rootView).performClick();
        // The pager is left with d.jpg and the video.
        Host.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertFalse(c.exists());
        assertTrue(new File(other, c.getName()).exists());
        // the scanner reads the moved file's row from the file; the deleted one's row stays gone
        File moved = new File(other, c.getName());
        // Waits until the images table has a row for the moved path. datetaken equal to the file's
        // modified time and width and height of 40 and 30 show the row was filled from the file
        // itself.
        Host.idleUntil(() -> row(moved.getPath()).moveToFirst());
        android.database.Cursor row = row(moved.getPath());
        row.moveToFirst();
        assertEquals(moved.lastModified(), row.getLong(row.getColumnIndex("datetaken")));
        assertEquals(40, row.getInt(row.getColumnIndex("width")));
        assertEquals(30, row.getInt(row.getColumnIndex("height")));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        // The deleted b.jpg has no row.
        assertEquals(0, row(b.getPath()).getCount());
        assertEquals(2, AlbumCache.getInstance().getAlbumPhotos().get("Other").size());

        // another screen changed the album: the pager reloads when it comes back
        AlbumCache.getInstance().getAlbumPhotos().get("Camera").add(photo("e.jpg", 1003));
        AlbumCache.getInstance().setDataChanged(true);
        pagerScreen.pause().resume();
        assertEquals(3, pager.getAdapter().getCount());

        // collage from this photo: the picker opens with it chosen
        gallery.findViewById(R.id.albumPuzzle).performClick();
        assertEquals(PhotoSelectActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(album.get(0), PhotoSelectionHolder.getSelectedPhotos().get(0));

        // edit opens the editor hub on this photo
        gallery.findViewById(R.id.beautify).performClick();
        // The editor hub is started for a result and carries the current photo under "photoInfo".
        Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(album.get(0).originalUrl, ((PhotoInfo) edit.getParcelableExtra("photoInfo")).originalUrl);

        // share sends this one photo
        gallery.findViewById(R.id.share).performClick();
        // Sharing one photo is a plain ACTION_SEND inside a chooser, again with a content URI.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // back first closes the menu, then leaves telling the caller to reload
        idle(300);
        // Idles 300 ms around each step so the menu's posted work completes. The first back does
        // not finish the pager; the second finishes it with RESULT_OK.
        gallery.findViewById(R.id.collspan).performClick();
        idle(300);
        gallery.onBackPressed();
        idle(300);
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void thePrivateAlbumsPagerUnlocksIntoTheCameraAlbum() {
        // the private album's photos, as its screen hands them on
        File hidden = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Privacy");
        // One photo is written into .Privacy and handed to the cache as the private list. The
        // albums and names are emptied, so unlocking has to create the Camera album.
        ArrayList<PhotoInfo> locked = new ArrayList<>(Collections.singletonList(photo(hidden, "p.jpg", 1003)));
        AlbumCache.getInstance().setPrivacyPhotos(locked);
        AlbumCache.getInstance().getAlbumPhotos().clear();
        AlbumCache.getInstance().getAlbumNames().clear();

        // The browser opens on the list's last photo, which is its only one.
        GalleryActivity gallery = openPagerFromBrowser(locked);
        // back from the editor with a saved edit: the pager keeps the private photos
        gallery.findViewById(R.id.beautify).performClick();
        // The editor's result comes back OK with no data, and the pager still holds the one
        // private photo.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.mViewPager)).getAdapter().getCount());
        TextView lock = gallery.findViewById(R.id.albumLockImage);
        // For a private photo the lock button reads album_unlockImage.
        assertEquals(app.getString(R.string.album_unlockImage), lock.getText().toString());
        lock.performClick();
        File back = new File(camera, "p.jpg");
        assertTrue(back.exists());
        assertFalse(new File(hidden, "p.jpg").exists());
        // Unlocking moves the file into DCIM/Camera and creates the Camera album with it first.
        // The names list is exactly ["Camera"].
        assertEquals(back.getPath(), AlbumCache.getInstance().getAlbumPhotos().get("Camera").get(0).originalUrl);
        assertEquals(Collections.singletonList("Camera"), AlbumCache.getInstance().getAlbumNames());
        // that was its last photo
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void thePagerClosesOnItsLastPhoto() {
        // Clearing the sublist removes b.jpg and c.jpg from the cached list itself, leaving only
        // a.jpg in Camera.
        album.subList(1, album.size()).clear();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Camera")).setup().get();
        gallery.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(gallery.isFinishing());
        // Deleting the only photo finishes the pager with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode()); // the caller reloads
        // an album that is not there closes at once
        GalleryActivity none = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Nowhere")).setup().get();
        // A folder with no album in the cache finishes the pager during setup.
        assertTrue(none.isFinishing());
    }

    private android.database.Cursor row(String path) {
        // Images rows with exactly that path; the cursor is empty when none exists.
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{path}, null);
    }

    @Test
    public void aPhotoWithoutGpsShowsNoAddress() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Camera")).setup().get();
        gallery.findViewById(R.id.message).performClick();
        // the app asks for 0,0, thousands of kilometres from any of the geocoder's places
        long end = System.nanoTime() + 2_000_000_000L;
        // Runs the main looper for a fixed two seconds of wall-clock time. The absence of an
        // address can only be checked after the lookup has had time to answer.
        Host.idleUntil(() -> System.nanoTime() > end);
        assertEquals(View.GONE, gallery.findViewById(R.id.layoutAddress).getVisibility());
    }

    /**
     * A fixed modified time given to the EXIF photo, and checked again after the details are
     * shown.
     */
    private static final long TAKEN = 1714558830000L;

    private PhotoInfo photoWithExif() throws Exception {
        PhotoInfo photo = album.get(0);
        ExifInterface exif = new ExifInterface(photo.originalUrl);
        // GPS is stored as degrees, minutes and seconds in rationals. Latitude is 40 + 26/60 +
        // 46.30/3600 = 40.44619 north. Longitude is 79 + 59/60 + 45.00/3600 = 79.99583 west, so
        // -79.99583.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "40/1,26/1,4630/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "79/1,59/1,4500/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 10:20:30");
        exif.saveAttributes();
        // Set after saveAttributes, since the rewrite of the file changes its modified time.
        new File(photo.originalUrl).setLastModified(TAKEN);
        return photo;
    }

    /** The details rows of a screen, the address from the geocoder and the map's marker. */
    private void assertDetails(FragmentActivity screen, PhotoInfo photo) throws Exception {
        TextView address = screen.findViewById(R.id.address);
        // Waits for the address text. The point is about 0.05 degrees from the first place (40.4,
        // -80.0) and far from the second, so the first name is expected.
        Host.idleUntil(() -> address.getText().length() > 0);
        assertEquals("Test Place, Pittsburgh", address.getText().toString());
        assertEquals(photo.name, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("2024:05:01 10:20:30", ((TextView) screen.findViewById(R.id.takenTime)).getText().toString());
        assertEquals("Maker", ((TextView) screen.findViewById(R.id.deviceMake)).getText().toString());
        // The size row matches FileUtils.formatFileSize of the file's length after the EXIF
        // rewrite.
        assertEquals(FileUtils.formatFileSize(new File(photo.originalUrl).length()),
                ((TextView) screen.findViewById(R.id.fileSize)).getText().toString());
        assertEquals(photo.originalUrl, ((TextView) screen.findViewById(R.id.path)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMapContainer).getVisibility());
        // Here the map fragment's view is a TextView. Its text includes the marker at the
        // coordinates worked out in photoWithExif, rounded to five decimals.
        TextView map = (TextView) screen.getSupportFragmentManager().findFragmentById(R.id.layoutMap).getView();
        assertTrue(map.getText().toString(), map.getText().toString().contains("marker 40.44619, -79.99583"));
        assertEquals(TAKEN, new File(photo.originalUrl).lastModified()); // viewing writes nothing
        assertEquals(((TextView) screen.findViewById(R.id.title)).getCurrentTextColor(), map.getCurrentTextColor()); // readable as the rows
    }

    @Test
    public void photoDetailsShowExifAddressAndMap() throws Exception {
        PhotoInfo photo = photoWithExif();
        // the pager's panel
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Camera")).setup().get();
        // The info button opens the pager's details panel.
        gallery.findViewById(R.id.message).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutMessage).getVisibility());
        assertDetails(gallery, photo);

        // the details screen, from a long press in the zoom viewer
        AlbumCache.getInstance().setSelectedPhotos(album);
        MyGalleryActivity viewer = Robolectric.buildActivity(MyGalleryActivity.class,
                new Intent(app, MyGalleryActivity.class)).setup().get();
        // Idles 250 ms so the viewer's delayed setup completes before its pages are read.
        idle(250);
        ViewPager pages = viewer.findViewById(R.id.vp);
        // A long click on the zoomable image starts PictureDetailActivity.
        assertTrue(page(pages, 0).findViewById(R.id.mSmoothImageView).performLongClick());
        Intent details = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), details.getComponent().getClassName());
        PictureDetailActivity sheet = Robolectric.buildActivity(PictureDetailActivity.class, details).setup().get();
        assertDetails(sheet, photo);
        // A tap on the details screen's root closes it.
        Host.tap(sheet, sheet.findViewById(R.id.rootView));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void zoomViewerOpensAtTheTappedPageAndZoomsAndTurns() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Camera")).setup().get();
        ViewPager pager = gallery.findViewById(R.id.mViewPager);
        // Clicking the image on page 2 opens the zoom viewer on that same index.
        page(pager, 2).findViewById(R.id.itemImage).performClick();
        Intent zoom = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), zoom.getComponent().getClassName());

        MyGalleryActivity viewer = Robolectric.buildActivity(MyGalleryActivity.class, zoom).setup().get();
        ViewPager pages = viewer.findViewById(R.id.vp);
        idle(250);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(2, pages.getCurrentItem());
        PhotoView view = page(pages, 2).findViewById(R.id.mSmoothImageView);
        // Waits until the image has loaded, so the fitted matrix read next is the one for the
        // shown picture.
        Host.idleUntil(() -> view.getDrawable() != null);
        float[] fitted = values(view.getImageMatrix());

        // two fingers turn the picture by the angle between them
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down as pointer index 1. The fingers start at (100, 100) and
        // (200, 100), a vector of (100, 0) at 0 degrees. The move takes the second finger to (200,
        // 200), a vector of (100, 100) at 45 degrees.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 100, 200, 200));
        float[] turned = values(view.getImageMatrix());
        // For a scaled rotation, value 0 is scale times cos and value 3 is scale times sin, so
        // atan2 gives the angle whatever the scale. It must be 45 within half a degree.
        assertEquals(Math.toDegrees(Math.atan2(turned[3], turned[0])), 45, 0.5);
        // Both fingers are lifted: pointer 1 first, then the last one.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 100, 100));
        // released at the fitted size it springs back
        assertEquals(fitted[0], values(view.getImageMatrix())[0], 1e-3);
    }

    /**
     * Copies the matrix's nine values in row-major order.
     */
    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // Every x, y pair becomes one pointer, with ids 0 to n - 1 in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are the same. The remaining arguments give no meta or button
        // state, precision 1 on both axes, and zero for device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, on the host's 320dp screen
    public void theEditorsSavedPhotoGoesOnToTheShareScreen() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("folder", "Camera")).setup().get();
        gallery.findViewById(R.id.beautify).performClick();
        // The edit button starts the editor hub for a result.
        Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // the editor hub's result after a save, as ImageEditActivity builds it
        PhotoInfo saved = photo("IMG_20240501_102030.jpg", 1003);
        Bundle extras = new Bundle();
        extras.putParcelable("newPhotoInfo", saved);
        // Mirrors the hub's result after a save: a bundle under "savePic" holding the saved photo
        // as "newPhotoInfo". The pager then starts ShareActivity.
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("savePic", extras));
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.share_img)).getDrawable());
        // every button fits the screen with its word; each app button aims the chooser's send at that app
        String[] apps = {null, "com.facebook.katana", "com.whatsapp", "com.tencent.mm", "com.instagram.android", null};
        int[] ids = {R.id.share_camera, R.id.share_fb, R.id.share_wa, R.id.share_wx, R.id.share_ins, R.id.share_more};
        Intent chooser = null;
        for (int i = 0; i < ids.length; i++) {
            TextView button = screen.findViewById(ids[i]);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Each button must end within the window's width and lay its label out on one line.
            assertTrue(at[0] + button.getWidth() <= screen.getWindow().getDecorView().getWidth());
            assertEquals(1, button.getLayout().getLineCount());
            Host.tap(screen, button);
            chooser = shadowOf(screen).getNextStartedActivity();
            // The first button returns to CameraActivity with FLAG_ACTIVITY_CLEAR_TOP. Every other
            // button starts a chooser whose inner intent names that button's package.
            if (i == 0) { // back to the camera screen, the album screens above it closed
                assertEquals(CameraActivity.class.getName(), chooser.getComponent().getClassName());
                assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertEquals(apps[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
            }
        }
        // More: the system chooser, any app
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // chooser now holds the More button's intent. Its send has no package, carries the
        // read-permission grant, and streams the saved photo through a content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // available() equals the file's length, so the whole saved photo is readable through
            // the URI.
            assertEquals(new File(saved.originalUrl).length(), in.available());
        }

        screen.findViewById(R.id.share_back).performClick();
        // The back button finishes the share screen.
        assertTrue(screen.isFinishing());
    }
}
