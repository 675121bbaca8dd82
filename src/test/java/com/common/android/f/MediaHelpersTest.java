/*
 * Covers where and how edited photos and collages are written and found again: a JPEG file under
 * the public Pictures folder, its MediaStore row, the EXIF orientation it carries, and the two
 * image loaders the app uses. setUp puts a content provider behind the MediaStore authority and
 * marks external storage mounted, so ImageStorage and MediaHelper run against working storage and
 * a queryable media table. The collage path relies on the media scanner, so that test polls until
 * the row appears. The loader test waits on listener callbacks and a worker thread instead of
 * assuming synchronous loads.
 */
package com.common.android.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.R;
import com.common.android.exif.ExifData;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Saving photos into the public Pictures folder and MediaStore, EXIF, and the image loaders. */
@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without a provider registered under MediaStore.AUTHORITY, inserts and queries through
        // the content resolver would have nothing to reach.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        // Marks external storage mounted so writing to the public Pictures directory is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single fill colour keeps the image non-blank without needing any real picture.
        bitmap.eraseColor(Color.rgb(200, 120, 80));
        return bitmap;
    }

    @Test
    public void savedPhotoAndCollageAreFoundInMediaStore() throws Exception {
        // the editor's save: a JPEG under Pictures/<album>, then its MediaStore row
        File file = ImageStorage.createImageFile(app, "BeautyCam");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BeautyCam"),
                file.getParentFile());
        ImageStorage.saveBitmap(photo(40, 30), file.getPath(), 90);
        // The width and height passed here, 40 and 30, match the bitmap just written.
        Uri uri = MediaHelper.insertImage(app.getContentResolver(), file.getName(), 1700000000000L, null, 0,
                (int) file.length(), file.getPath(), 40, 30);
        // Looking the file's path up again must give the same id the insert returned in its
        // content URI.
        assertEquals(ContentUris.parseId(uri), MediaHelper.queryImageId(app, file.getPath()));
        assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // A JPEG saved by saveBitmap carries EXIF orientation 1, the normal upright value.
        assertEquals("1", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));

        // the collage's save: the view rendered to a JPEG, which the media scanner registers
        PuzzleView collage = new PuzzleView(app);
        // Laying the view out at 50x40 gives it a size, so the render to JPEG has a width of 50 to
        // check.
        collage.layout(0, 0, 50, 40);
        File out = ImageStorage.createImageFile(app, "Collage");
        AtomicBoolean saved = new AtomicBoolean();
        ImageStorage.savePuzzle(app, collage, out, 80, new ImageStorage.SaveCallback() {
            @Override
            public void onSaved() {
                saved.set(true);
            }

            @Override
            public void onFailed() {
            }
        });
        // Checked right after the call, so onSaved must already have run by the time savePuzzle
        // returns.
        assertTrue(saved.get());
        assertEquals(50, BitmapFactory.decodeFile(out.getPath()).getWidth());
        // The scanner's registration can finish later, so the lookup is polled until it finds a
        // row.
        Host.idleUntil(() -> MediaHelper.queryImageId(app, out.getPath()) > 0);
        // A path with no row gives -1, not zero or an exception.
        assertEquals(-1, MediaHelper.queryImageId(app, new File(out.getParent(), "other.jpg").getPath()));
    }

    @Test
    public void theCamerasOrientationIsReadAndKeptOnSave() throws Exception {
        File source = new File(app.getCacheDir(), "camera.jpg");
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(source)) {
            photo(40, 30).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        ExifInterface camera = new ExifInterface(source.getPath());
        camera.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // The camera file now carries a rotate-90 tag, as a phone camera's JPEG would.
        camera.saveAttributes();

        ExifData exif = ExifHelper.readExif(Files.readAllBytes(source.toPath()));
        // ExifHelper turns the orientation tag into degrees, so the rotate-90 tag reads as 90.
        assertEquals(90, ExifHelper.getOrientation(exif));
        File saved = new File(app.getCacheDir(), "saved.jpg");
        // A different, smaller bitmap is saved with the data read from the camera file, and the
        // check below shows the tag moves across to the new file.
        exif.saveJpeg(photo(20, 15), saved.getPath());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(saved.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void imageLoadersSetUpAtStartLoadImages() throws Exception {
        // Universal Image Loader: a bundled sticker into an ImageView
        ImageView view = new ImageView(app);
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        MediaHelper.displayImageWithListener("assets://tiezhi/sticker_1.png", R.drawable.tiezhi_item_defalut_img, view,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                        loaded.set(loadedImage);
                    }
                });
        Host.idleUntil(() -> loaded.get() != null);
        // The listener's bitmap is the very one the loader put into the view, not a copy.
        assertSame(loaded.get(), ((BitmapDrawable) view.getDrawable()).getBitmap());
        // a blank url shows the error image at once
        ImageView blank = new ImageView(app);
        // A url that is only a space does not load, and the error image is set before the call
        // returns.
        MediaHelper.displayImage(" ", R.drawable.tiezhi_item_defalut_img, blank);
        assertNotNull(blank.getDrawable());

        // Glide (the app's tool.ImageLoader): a saved photo, loaded off the main thread
        File file = new File(app.getCacheDir(), "glide.jpg");
        ImageStorage.saveBitmap(photo(40, 30), file.getPath(), 90);
        AtomicReference<Bitmap> glide = new AtomicReference<>();
        Thread worker = new Thread(() -> glide.set(
                com.ralromex.selfie.beautycamera.tool.ImageLoader.loadBitmap(app, file.getPath())));
        worker.start();
        // The result is read only after the worker has ended, so the reference holds the loader's
        // final answer.
        Host.idleUntil(() -> !worker.isAlive());
        assertNotNull(glide.get());
    }
}
