/*
 * Drives the photo picker and the collage screen under Robolectric with native graphics, using
 * real JPEG files written to emulated external storage and listed in the album cache singleton.
 * Each test builds its album with cameraAlbum before opening a screen, because the screens read
 * the cache and the selection holder when they start. Clicks go through real views, and settle
 * advances the main looper so that posted work runs before the next assertion. Results are checked
 * through toasts, started intents, the shared holders and pixel colours. Colours are compared with
 * a margin because every photo passes through lossy JPEG.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.f.MediaHelper;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Picking photos for a collage, making and saving it, and leaving it unsaved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class CollageTest {
    /**
     * Photo i of cameraAlbum is filled with entry i, so an album holds at most ten photos before
     * the index runs past the array.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.WHITE, Color.BLACK, Color.GRAY, 0xFF804000};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the media provider under the MediaStore authority, so media queries such as
        // the one at the end of the save test resolve against it.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The album cache and the selection holder are static state shared by all tests. Emptying
        // them here keeps one test's album or selection from reaching the next.
        AlbumCache.getInstance().setAlbumPhotos(new HashMap<>());
        AlbumCache.getInstance().setAlbumNames(new ArrayList<>());
        AlbumCache.getInstance().setDataChanged(false);
        PhotoSelectionHolder.setSelectedPhotos(new ArrayList<>());
        PhotoSelectionHolder.setSelectionMode(false);
    }

    /** count photo files of the colours above, listed as the camera album of the album cache. */
    private ArrayList<PhotoInfo> cameraAlbum(int count) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the directory already exists, so an existing directory must
        // count as success on its own.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "P" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 95 still shifts colours slightly, which is why assertColour allows a
                // margin.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            PhotoInfo photo = new PhotoInfo();
            photo.name = file.getName();
            photo.originalUrl = file.getPath();
            photo.folder = "camera";
            photo.type = 1003;
            photo.style = 1001;
            photo.date = 1700000000000L;
            photos.add(photo);
        }
        // The map key and the folder are both "camera", the album name the save test later looks
        // up.
        AlbumCache.getInstance().getAlbumPhotos().put("camera", photos);
        AlbumCache.getInstance().getAlbumNames().add("camera");
        // The returned list is the cache's own list object, so changing it changes the album. For
        // that reason openCollage copies it before handing it on.
        return photos;
    }

    private static void settle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of the paused clock, so
        // clicks, posted layouts and toasts take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap on the grid cell of the index-th photo (the day's header comes first). */
    private static void tap(PhotoSelectActivity picker, int index) {
        RecyclerView grid = picker.findViewById(R.id.mRecyclerView);
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so index
        // must name a cell that is on screen.
        grid.findViewHolderForAdapterPosition(index + 1).itemView.findViewById(R.id.image).performClick();
        settle();
    }

    private static RecyclerView headerList(Activity picker) {
        return picker.findViewById(R.id.puzzleRecyclerView);
    }

    /** The quit prompt's collage button: selection mode, then the picker. */
    private PhotoSelectActivity openPicker() {
        // Set before the activity is built, so the picker sees selection mode as it starts.
        PhotoSelectionHolder.setSelectionMode(true);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
        settle();
        return picker;
    }

    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not checked. Each channel may
        // differ by at most 23. For example, an expected red of 0xFF against a decoded 0xF0
        // differs by 15 and passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 24);
        }
    }

    /** The collage screen as the album opens it, once the photos have loaded. */
    private PuzzleActivity openCollage(ArrayList<PhotoInfo> photos) throws Exception {
        // A copy, so the collage screen's selection is a separate list from the album cache's
        // list.
        PhotoSelectionHolder.setSelectedPhotos(new ArrayList<>(photos));
        PuzzleActivity collage = Robolectric.buildActivity(PuzzleActivity.class,
                new Intent(app, PuzzleActivity.class)).setup().get();
        RecyclerView layouts = collage.findViewById(R.id.puzzleTypeRecyclerView);
        // Waiting for the first layout item means the photos have loaded and the pieces can be
        // rendered.
        Host.idleUntil(() -> layouts.getAdapter().getItemCount() > 0);
        settle();
        return collage;
    }

    private static Bitmap render(PuzzleActivity collage) {
        // Draws the collage view into a bitmap, so pixel checks see what is on screen before any
        // save.
        return com.common.android.f.ImageStorage.renderView(collage.findViewById(R.id.puzzleImage));
    }

    @Test
    public void pickPhotosForACollage() throws Exception {
        ArrayList<PhotoInfo> album = cameraAlbum(3);
        PhotoSelectActivity picker = openPicker();
        TextView next = picker.findViewById(R.id.puzzleState);
        // the grid starts below the header and its strip of chosen photos
        assertTrue(picker.findViewById(R.id.mRecyclerView).getTop() >= picker.findViewById(R.id.layoutHeaderContainer).getBottom());

        tap(picker, 0);
        // With only one photo chosen, Next shows the option toast and starts nothing.
        next.performClick();
        assertEquals(app.getString(R.string.album_puzzle_option), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        tap(picker, 1);
        tap(picker, 2);
        assertEquals("3", ((TextView) picker.findViewById(R.id.puzzleNum)).getText().toString());
        // The count label and the header strip both reflect the three chosen photos.
        assertEquals(3, headerList(picker).getAdapter().getItemCount());
        // the first photo's delete button in the header's list
        headerList(picker).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        settle();
        // Deleting from the strip removes that photo from the selection as well.
        assertEquals(2, headerList(picker).getAdapter().getItemCount());

        next.performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), started.getComponent().getClassName());
        // The collage receives the second and third photos, in the order they were tapped.
        assertEquals(Arrays.asList(album.get(1), album.get(2)), PhotoSelectionHolder.getSelectedPhotos());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nineIsTheMostAndAChosenPhotoCanStillBeDropped() throws Exception {
        cameraAlbum(10);
        PhotoSelectActivity picker = openPicker();
        for (int i = 0; i < 10; i++) {
            tap(picker, i);
        }
        // The tenth tap is refused with the nine-photo toast, so the selection stays at nine.
        assertEquals(app.getString(R.string.album_puzzle_nine_option), ShadowToast.getTextOfLatestToast());
        assertEquals(9, PhotoSelectionHolder.getSelectedPhotos().size());

        // Cleared so the next check can show that dropping a photo raises no toast.
        ShadowToast.reset();
        // Tapping a chosen photo drops it even at the limit. That frees a place, which the
        // previously refused tenth photo then takes.
        tap(picker, 4);
        assertEquals(8, PhotoSelectionHolder.getSelectedPhotos().size());
        assertNull(ShadowToast.getLatestToast());
        tap(picker, 9);
        assertEquals(9, headerList(picker).getAdapter().getItemCount());
    }

    @Test
    public void makeAndSaveTheCollage() throws Exception {
        PuzzleActivity collage = openCollage(new ArrayList<>(cameraAlbum(3)));
        RecyclerView layouts = collage.findViewById(R.id.puzzleTypeRecyclerView);
        // the slant and the straight layouts for three pieces
        assertEquals(8, layouts.getAdapter().getItemCount());
        // the first layout (three slant columns) is on screen: the middle column at the top centre
        assertColour(COLOURS[1], render(collage).getPixel(180, 40));

        // the second: three slant rows
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Saving writes the layout now chosen, three slant rows, to a file.
        collage.findViewById(R.id.puzzleSave).performClick();
        assertEquals(app.getString(R.string.album_save_success), ShadowToast.getTextOfLatestToast());

        // The saved collage goes to the front of the camera album's list.
        PhotoInfo saved = AlbumCache.getInstance().getAlbumPhotos().get("camera").get(0);
        File file = new File(saved.originalUrl);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera"),
                file.getParentFile());
        // The name is IMG_ followed by an eight-digit group and a six-digit group.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertEquals(360, jpeg.getWidth());
        assertEquals(360, jpeg.getHeight());
        // The top, middle and bottom rows hold the first, second and third photos, in selection
        // order.
        assertColour(COLOURS[0], jpeg.getPixel(180, 40));
        assertColour(COLOURS[1], jpeg.getPixel(180, 180));
        assertColour(COLOURS[2], jpeg.getPixel(180, 320));
        // The cache is marked as changed, the album screen is started and the collage screen
        // closes.
        assertTrue(AlbumCache.getInstance().isDataChanged());
        assertEquals(AlbumActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(collage.isFinishing());
        // The new file becomes visible to media queries, possibly after the save returns, so the
        // test waits until it has an id.
        Host.idleUntil(() -> MediaHelper.queryImageId(app, file.getPath()) > 0);
    }

    @Test
    public void backWithoutSavingCancels() throws Exception {
        PuzzleActivity collage = openCollage(cameraAlbum(2));
        // Going back without saving cancels, starts nothing and leaves the album with its two
        // photos.
        collage.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(collage).getResultCode());
        assertTrue(collage.isFinishing());
        assertEquals(2, AlbumCache.getInstance().getAlbumPhotos().get("camera").size());
        assertNull(shadowOf(collage).getNextStartedActivity());
    }

    @Test
    public void theLayoutsAreForTheChosenCountAndRepeatPhotosThatDidNotLoad() throws Exception {
        ArrayList<PhotoInfo> photos = cameraAlbum(4);
        // The fourth file is removed, so that photo cannot load.
        assertTrue(new File(photos.get(3).originalUrl).delete());
        PuzzleActivity collage = openCollage(photos);
        RecyclerView layouts = collage.findViewById(R.id.puzzleTypeRecyclerView);
        // Layouts are offered for the four chosen photos, even though only three of them load.
        assertEquals(8, layouts.getAdapter().getItemCount());
        // two by two: the fourth area shows the first photo again
        Bitmap shown = render(collage);
        assertColour(COLOURS[0], shown.getPixel(90, 90));
        assertColour(COLOURS[2], shown.getPixel(90, 270));
        // Top-left holds the first photo and bottom-left the third. The bottom-right area, which
        // belongs to the missing fourth photo, repeats the first.
        assertColour(COLOURS[0], shown.getPixel(270, 270));
    }
}
