/*
 * Drives the photo editor hub under Robolectric, with native graphics and shadowed GPU image
 * classes, on a 400x300 JPEG of four coloured quarters that setUp writes into a temporary
 * DCIM/Camera folder. Each tool test calls open, which taps a footer item, checks the intent the
 * hub started (tool class, "step" extra, photo) and builds that tool from the same intent. save
 * then taps the tool's save button, and assertNewStep checks what the hub shows, EditStepManager's
 * step index and the stepN.jpg file on disk. setUp clears the EditStepManager singleton so every
 * test starts at step 0. A local FrameServer serves the frame catalogue through the
 * "frames.server" system property, which tearDown clears.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.shadows.ShadowGPUImage;
import com.common.android.view.LvJingView;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.DataCache;
import com.ralromex.selfie.beautycamera.view.BeautySeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import example.frames.FrameServer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The editor hub and each of its tools, opened from the hub's footer as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowGPUImage.class, ShadowGPUImageView.class})
public class ImageEditActivityTest {
    // Child indices in the hub's footer, which setUp waits to hold 8 items; index 4 has no
    // constant because no test opens it.
    private static final int BEAUTY = 0, STICKERS = 1, FILTER = 2, FRAME = 3, CROP = 5, MOSAIC = 6, ROTATE = 7;

    // Each test gets a fresh directory for the camera folder and, in the private-album test, the
    // .Privacy folder.
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    // Rebuilt in aPrivatePhotosEditJoinsThePrivateAlbum once the photo has moved.
    private ImageEditActivity hub;
    // Passed as the "photoInfo" extra; open checks that every tool's intent carries a photo with
    // this originalUrl.
    private PhotoInfo photo;
    // Registered as the "Camera" album, matching photo.folder, so the hub's save can be seen here:
    // the saved photo is expected at index 0.
    private final ArrayList<PhotoInfo> album = new ArrayList<>();
    private FrameServer frames;

    @Before
    public void setUp() throws Exception {
        // The hub's save inserts a row into this provider, which the save checks query afterwards.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        Host.enableGles2();
        // Without this reset, the singleton would keep the previous test's bitmap and step index,
        // and getInstance(hub) would not start from step 0.
        ReflectionHelpers.setStaticField(EditStepManager.class, "instance", null);
        frames = new FrameServer(0);
        // The address is only valid while frames runs, so tearDown stops the server and clears the
        // property together.
        System.setProperty("frames.server", frames.address());

        // a 400x300 photo, quarters red, green / blue, white, in its album
        File camera = dir.newFolder("DCIM", "Camera");
        // The hub is expected to write its saved copy into this same folder, under a different
        // IMG_ name.
        File original = new File(camera, "20240101_120000.jpg");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // Quarters split at x=200 and y=150: red top-left, green top-right, blue
                // bottom-left, white bottom-right; the hub scales them to 320x240, so the split
                // moves to x=160, y=120.
                picture.setPixel(x, y, y < 150 ? (x < 200 ? Color.RED : Color.GREEN) : (x < 200 ? Color.BLUE : Color.WHITE));
            }
        }
        try (FileOutputStream out = new FileOutputStream(original)) {
            // JPEG still shifts colours at quality 100, which is why the colour checks allow a
            // tolerance instead of exact equality.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        photo = new PhotoInfo();
        photo.originalUrl = original.getAbsolutePath();
        photo.folder = "Camera";
        Map<String, ArrayList<PhotoInfo>> albums = new HashMap<>();
        albums.put("Camera", album);
        // The hub reads album lists from AlbumCache, and photo.folder "Camera" picks the album
        // list.
        AlbumCache.getInstance().setAlbumPhotos(albums);
        // Starting from false means the isDataChanged check after saving shows that the hub's save
        // set the flag.
        AlbumCache.getInstance().setDataChanged(false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("photoInfo", photo);
        hub = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // open indexes into the footer and assertions compare against the step bitmap, so both
        // must exist before any test runs.
        Host.idleUntil(() -> EditStepManager.getInstance(hub).getBitmap() != null && footer().getChildCount() == 8);
    }

    @After
    public void tearDown() {
        frames.stop();
        System.clearProperty("frames.server");
    }

    private ViewGroup footer() {
        ViewGroup menu = hub.findViewById(R.id.layoutCommonEditFooter);
        // Returns an empty layout while the footer is not yet inflated, so setUp's wait condition
        // can read getChildCount without a null check.
        return menu == null ? new android.widget.LinearLayout(hub) : menu;
    }

    private Bitmap shown() {
        // Tests compare this bitmap by identity with the step manager's and tools' bitmaps.
        return ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.mImageView)).getDrawable()).getBitmap();
    }

    private Bitmap base() {
        // At step 0 this is the opened photo as scaled to the screen.
        return EditStepManager.getInstance(hub).getBitmap();
    }

    private File stepFile(int n) {
        // The step manager's on-disk copy for step n; assertNewStep decodes it to compare sizes.
        return new File(hub.getFilesDir(), "step/step" + n + ".jpg");
    }

    /** Taps the footer's item and starts the tool the hub asked for, with the hub's extras. */
    private <T extends Activity> T open(int item, Class<T> tool, long step) throws Exception {
        footer().getChildAt(item).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(tool.getName(), intent.getComponent().getClassName());
        // The hub passes its current step index, so a tool opened after one saved edit gets 1; -1
        // as the default makes a missing extra fail.
        assertEquals(step, intent.getLongExtra("step", -1));
        assertEquals(photo.originalUrl, ((PhotoInfo) intent.getParcelableExtra("photoInfo")).originalUrl);
        T activity = Robolectric.buildActivity(tool, intent).setup().get();
        Host.idleUntil(() -> true);
        return activity;
    }

    /** Taps save; the tool finishes and, if it saved, the hub shows its result as the newest step. */
    private void save(Activity tool) {
        tool.findViewById(R.id.save).performClick();
        // Only finishing is checked here; assertNewStep checks what the hub made of the result.
        assertTrue(tool.isFinishing());
    }


    // Sizes rather than pixels are compared with the stored file because the JPEG round trip
    // changes colours. The save button reaching alpha 1.0 shows that the hub counts the photo as
    // edited.
    private void assertNewStep(int n, Bitmap result) {
        assertSame(result, shown());
        assertEquals(n, EditStepManager.getInstance(hub).getStepIndex());
        Bitmap stored = BitmapFactory.decodeFile(stepFile(n).getAbsolutePath());
        assertEquals(result.getWidth(), stored.getWidth());
        assertEquals(result.getHeight(), stored.getHeight());
        assertEquals(1.0f, hub.findViewById(R.id.save).getAlpha(), 0);
    }

    @Test
    public void hubChainsStepsWalksTheHistoryComparesAndSaves() throws Exception {
        Bitmap original = base();
        // 400x300 scaled by 0.8 keeps the 4:3 shape: 320x240.
        assertEquals(320, original.getWidth()); // scaled to the screen's width
        assertEquals(240, original.getHeight());
        assertSame(original, shown());
        // the footer's titles read on the hub's black
        assertTrue(Color.luminance(((android.widget.TextView) footer().getChildAt(0).findViewById(R.id.title)).getCurrentTextColor()) > 0.5f);

        // two turns to the right: the second starts from the first's step
        RotateActivity rotate = open(ROTATE, RotateActivity.class, 0);
        rotate.findViewById(R.id.rotateRight).performClick();
        save(rotate);
        // 320x240 turned a quarter becomes 240 wide and 320 tall.
        assertNewStep(1, shown());
        assertEquals(240, shown().getWidth());
        // The hub now hands step 1 to the tool, so the second turn builds on the first.
        rotate = open(ROTATE, RotateActivity.class, 1);
        rotate.findViewById(R.id.rotateRight).performClick();
        save(rotate);
        assertNewStep(2, shown());
        assertEquals(320, shown().getWidth());
        // After two right turns the white bottom-right quarter has reached the top-left corner.
        assertEquals(Color.WHITE, shown().getPixel(20, 20), 0x202020); // turned half round

        // back shows step 1 and hands it to the next tool; next returns to step 2
        View back = hub.findViewById(R.id.edit_back);
        View next = hub.findViewById(R.id.edit_next);
        back.performClick();
        assertEquals(240, shown().getWidth());
        // Once back has gone to step 1, next becomes fully opaque because a later step exists; at
        // the newest step it drops to 0.5.
        assertEquals(1.0f, next.getAlpha(), 0);
        next.performClick();
        assertEquals(320, shown().getWidth());
        assertEquals(0.5f, next.getAlpha(), 0);

        // holding compare shows the photo as opened
        View compare = hub.findViewById(R.id.edit_compare);
        long t = SystemClock.uptimeMillis();
        // While compare is held down, the hub shows the very bitmap it opened (assertSame), not a
        // copy; lifting the finger restores the current step.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(original, shown());
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(320, shown().getWidth());
        assertNotEquals(original, shown());

        // save: IMG_<time>.jpg beside the original, in the media store and at the top of the album
        Bitmap edited = shown();
        // Saving finishes the hub with RESULT_OK, adds the copy to the front of the album list,
        // inserts a media row whose _size matches the file, and resets the step index to 0.
        hub.findViewById(R.id.save).performClick();
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        PhotoInfo saved = album.get(0);
        assertTrue(saved.originalUrl, saved.originalUrl.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        Bitmap file = BitmapFactory.decodeFile(saved.originalUrl);
        assertEquals(edited.getWidth(), file.getWidth());
        assertEquals(edited.getHeight(), file.getHeight());
        assertTrue(AlbumCache.getInstance().isDataChanged());
        try (Cursor c = hub.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_size"}, "_data=?", new String[]{saved.originalUrl}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(new File(saved.originalUrl).length(), c.getLong(0));
        }
        assertEquals(new File(saved.originalUrl).getName(), saved.name);
        assertEquals(0, EditStepManager.getInstance(hub).getStepIndex());
    }

    @Test
    public void beautySlidersDriveTheFilterAndSaveKeepsTheResult() throws Exception {
        BeautyActivity beauty = open(BEAUTY, BeautyActivity.class, 0);
        ShadowGPUImageView gpu = Shadow.extract((GPUImageView) beauty.findViewById(R.id.gpu_img));
        Object filter = gpu.filter;
        // Both defaults are 30 on their bars, but the filter gets 6 for smoothing and 30 for
        // whitening. The drags below expect 20 at the smooth bar's right end, so smoothing is held
        // at one fifth of the bar.
        assertEquals(6.0f, (float) ReflectionHelpers.getField(filter, "smoothing"), 0); // smooth bar at 30
        assertEquals(30.0f, (float) ReflectionHelpers.getField(filter, "whitening"), 0); // whiten bar at 30
        // The GPU view is given the hub's step bitmap itself, not a decoded copy.
        assertSame(base(), gpu.image);

        BeautySeekBar smooth = beauty.findViewById(R.id.smooth);
        BeautySeekBar whiten = beauty.findViewById(R.id.whiten);
        // Drags the smooth bar from its middle to its right end and the whiten bar from its middle
        // to its left end.
        Host.drag(smooth, smooth.getWidth() / 2f, smooth.getHeight() / 2f, smooth.getWidth(), smooth.getHeight() / 2f);
        Host.drag(whiten, whiten.getWidth() / 2f, whiten.getHeight() / 2f, 0, whiten.getHeight() / 2f);
        assertEquals(20.0f, (float) ReflectionHelpers.getField(filter, "smoothing"), 0.01f);
        assertEquals(0.0f, (float) ReflectionHelpers.getField(filter, "whitening"), 0.01f);
        // renders is counted by ShadowGPUImageView, so a positive count shows the slider changes
        // re-rendered the image.
        assertTrue(gpu.renders > 0);

        save(beauty);
        assertNewStep(1, shown());
        assertEquals(320, shown().getWidth());
    }

    @Test
    public void filterStripRendersTheChosenFilterAndSaveKeepsIt() throws Exception {
        FilterActivity filter = open(FILTER, FilterActivity.class, 0);
        LvJingView strip = filter.findViewById(R.id.layoutFilter);
        // More than two rows must be laid out before the second row's position can be read.
        Host.idleUntil(() -> strip.getChildCount() > 2);
        View row = strip.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        // A down and up at the second row's centre, 50 ms apart, picks it as a tap on the strip.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // ShadowGPUImage records the last filter applied; the chosen row is expected to be a group
        // led by a tone curve filter.
        GPUImageFilterGroup group = (GPUImageFilterGroup) ShadowGPUImage.lastFilter;
        assertTrue(group.getFilters().get(0) instanceof GPUImageToneCurveFilter);
        Bitmap filtered = ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertNotEquals(base(), filtered);

        save(filter);
        assertNewStep(1, filtered);
    }

    @Test
    public void frameFromTheCatalogueIsDrawnOverThePhoto() throws Exception {
        // The hub fetches the frame catalogue from FrameServer into DataCache; FrameActivity
        // expects it there before it opens.
        Host.idleUntil(() -> DataCache.getCache(hub).getAsJSONArray("frame") != null); // fetched by the hub
        FrameActivity frame = open(FRAME, FrameActivity.class, 0);
        RecyclerView list = frame.findViewById(R.id.posterRecyclerView);
        // Four rows: item 0 is the photo without a frame, items 1 to 3 are frames.
        Host.idleUntil(() -> list.getChildCount() == 4); // the photo as it is, then three frames
        View thumbnailLoading = list.getChildAt(1).findViewById(R.id.poster_progress);
        Host.idleUntil(() -> thumbnailLoading.getVisibility() == View.GONE); // its thumbnail is in
        // a frame picked, then the photo as it is before the frame came in: no frame shows later
        Host.idleUntil(() -> list.getChildAt(2).findViewById(R.id.poster_progress).getVisibility() == View.GONE);
        // A frame is picked and then item 0 before that frame's full image arrives. After 1.5 s
        // (1_500_000_000 ns) nothing may be set, so a late download must not override the later
        // choice of no frame.
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        long end = System.nanoTime() + 1_500_000_000L;
        Host.idleUntil(() -> System.nanoTime() > end);
        assertNull(ReflectionHelpers.getField(frame, "posterBitmap"));
        assertNull(((BitmapDrawable) ((ImageView) frame.findViewById(R.id.frameView)).getDrawable()).getBitmap());
        // The frame at item 1 is then picked and loaded in full; puzzleView shows the photo inside
        // it.
        list.getChildAt(1).performClick();
        View loading = frame.findViewById(R.id.big_poster_loading);
        Host.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.puzzleView).getVisibility());

        Bitmap loaded = ReflectionHelpers.getField(frame, "posterBitmap");
        save(frame);
        Bitmap framed = shown();
        assertNewStep(1, framed);
        // The saved result takes the frame image's size, not the 320x240 photo's.
        assertEquals(loaded.getWidth(), framed.getWidth()); // the frame's size as loaded
        assertEquals(loaded.getHeight(), framed.getHeight());
        assertEquals(0xFFD03030, framed.getPixel(5, 5)); // the red frame's border
        int inside = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
        assertNotEquals(0xFFD03030, inside);
        // The centre is opaque and not the border colour, so the photo fills the frame's window.
        assertEquals(255, Color.alpha(inside)); // the photo shows through the window
    }

    @Test
    public void aPrivatePhotosEditJoinsThePrivateAlbum() throws Exception {
        File hidden = new File(dir.newFolder(".Privacy"), new File(photo.originalUrl).getName());
        // The photo moves into a .Privacy folder so the hub edits a private photo; photo.folder
        // follows, as the private album lists it.
        assertTrue(new File(photo.originalUrl).renameTo(hidden));
        photo.originalUrl = hidden.getPath();
        photo.folder = ".Privacy"; // as the private album lists it
        ArrayList<PhotoInfo> locked = new ArrayList<>();
        // locked is registered as the private album's list, so the saved copy should be added here
        // rather than to album.
        AlbumCache.getInstance().setPrivacyPhotos(locked);
        // A fresh hub needs a fresh step manager; the old one still holds the photo from setUp.
        ReflectionHelpers.setStaticField(EditStepManager.class, "instance", null);
        hub = Robolectric.buildActivity(ImageEditActivity.class, new Intent(hub, ImageEditActivity.class).putExtra("photoInfo", photo)).setup().get();
        Host.idleUntil(() -> EditStepManager.getInstance(hub).getBitmap() != null && footer().getChildCount() == 8);
        RotateActivity rotate = open(ROTATE, RotateActivity.class, 0);
        rotate.findViewById(R.id.rotateRight).performClick();
        save(rotate);
        hub.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        // One entry, in the .Privacy folder, while the camera album stays empty.
        assertEquals(1, locked.size());
        assertEquals(hidden.getParent(), new File(locked.get(0).originalUrl).getParent());
        assertTrue(album.isEmpty());
        // and stays out of the media store, which the album's scan reads
        try (Cursor c = hub.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // An empty media store means the private copy was never inserted.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void cropToOneToOneReturnsASquareOfThePhoto() throws Exception {
        CropActivity crop = open(CROP, CropActivity.class, 0);
        ViewGroup ratios = crop.findViewById(R.id.layoutCropContainer);
        // Nine crop ratios; item 1 is the one the test name calls one to one.
        assertEquals(9, ratios.getChildCount());
        ratios.getChildAt(1).performClick();
        save(crop);
        Bitmap square = shown();
        assertNewStep(1, square);
        // A square of 240, the shorter side of the 320x240 step.
        assertEquals(240, square.getWidth());
        assertEquals(240, square.getHeight());
    }

    @Test
    public void rotateAndFlipStack() throws Exception {
        RotateActivity rotate = open(ROTATE, RotateActivity.class, 0);
        rotate.findViewById(R.id.rotateLeft).performClick();
        rotate.findViewById(R.id.rotateHorizontal).performClick();
        save(rotate);
        Bitmap result = shown();
        assertNewStep(1, result);
        // A left turn makes the 320x240 step 240 wide and 320 tall; the flip keeps that size.
        assertEquals(240, result.getWidth());
        assertEquals(320, result.getHeight());
        assertEquals(Color.RED, result.getPixel(10, 10), 0x202020); // left turn then mirror: red back at top-left
        assertEquals(Color.WHITE, result.getPixel(230, 310), 0x202020);
    }

    @Test
    public void mosaicIsPaintedAndTheEraserWipesItOff() throws Exception {
        MosaicActivity mosaic = open(MOSAIC, MosaicActivity.class, 0);
        View board = mosaic.findViewById(R.id.mosaicView);
        // The two-tool switch sets which of painting or erasing a drag does.
        Host.assertWorded(mosaic.findViewById(R.id.eraser), mosaic.findViewById(R.id.mosaic));
        mosaic.findViewById(R.id.eraser).performClick();
        mosaic.findViewById(R.id.mosaic).performClick(); // back to painting
        // Paints straight across the middle row, from the left edge to the right edge.
        Host.drag(board, 0, board.getHeight() / 2f, board.getWidth(), board.getHeight() / 2f);
        mosaic.findViewById(R.id.eraser).performClick(); // the left half wiped off again
        // Erases the left half of that stroke, up to x=160.
        Host.drag(board, 0, board.getHeight() / 2f, board.getWidth() / 2f, board.getHeight() / 2f);
        save(mosaic);
        Bitmap result = shown();
        assertNewStep(1, result);
        assertEquals(320, result.getWidth());
        // across the middle the quarters' border is blurred into cells, but for the erased part
        int y = 120;
        boolean changed = false;
        for (int x = 0; x < 320; x++) {
            changed |= x >= 200 && result.getPixel(x, y) != base().getPixel(x, y);
            // Pixels left of 140 must equal the base and a pixel at 200 or beyond must differ; the
            // 20 and 40 px margins around the erase end at 160 leave room for the brush and cell
            // widths.
            assertTrue(x >= 140 || result.getPixel(x, y) == base().getPixel(x, y));
        }
        assertTrue(changed);
        assertEquals(base().getPixel(10, 10), result.getPixel(10, 10));
    }

    @Test
    public void stickersAreBurntIntoThePhoto() throws Exception {
        StickyActivity sticky = open(STICKERS, StickyActivity.class, 0);
        GridView grid = sticky.findViewById(R.id.grid);
        // The grid fills after the sticker list loads.
        Host.idleUntil(() -> grid.getChildCount() > 0);
        View cell = grid.getChildAt(0);
        cell.performClick();
        View loading = cell.findViewById(com.common.android.R.id.tiezhi_loading);
        // The cell's loading indicator goes away once the sticker image has arrived; saving
        // earlier could burn in nothing.
        Host.idleUntil(() -> loading.getVisibility() == View.GONE);
        save(sticky);
        Bitmap result = shown();
        assertNewStep(1, result);
        // The centre of 320x240 is (160, 120), where all four quarters meet.
        int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // the red sticker sits in the middle, where the photo has its white quarter's corner
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 120 && Color.blue(middle) < 120);
    }
}
