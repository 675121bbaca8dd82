package com.ralromex.selfie.beautycamera.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.common.android.Host;
import com.ralromex.selfie.beautycamera.entity.FrameEntity;
import com.ralromex.selfie.beautycamera.tool.crop.CropImageView;
import com.ralromex.selfie.beautycamera.tool.mosaic.DrawMosaicView;
import com.ralromex.selfie.beautycamera.tool.mosaic.MosaicUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import example.frames.FrameServer;

/** The rules the edit tools rest on: crop window, turns and flips, mosaic cells and eraser, frame list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A w x h picture whose four quarters are red, green, blue and white. */
    private static Bitmap quarters(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? Color.RED : Color.GREEN) : (x < w / 2 ? Color.BLUE : Color.WHITE));
            }
        }
        return b;
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }


    @Test
    public void cropWindowKeepsItsRatioAndStaysOnThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        Bitmap picture = quarters(400, 300);
        crop.setImageBitmap(picture);
        layout(crop, 800, 800); // the picture is shown at 800x600, 100 px from the top
        crop.setFreeAspectRatio();
        Bitmap all = crop.getCroppedImage();
        assertEquals(400, all.getWidth());
        assertEquals(300, all.getHeight());

        int[][] ratios = {{10, 10}, {20, 30}, {30, 20}, {30, 40}, {40, 30}, {90, 160}, {160, 90}, {61, 100}};
        for (int[] r : ratios) {
            crop.setAspectRatio(r[0], r[1]);
            Bitmap cut = crop.getCroppedImage();
            assertEquals(r[0] + ":" + r[1], (float) r[0] / r[1], (float) cut.getWidth() / cut.getHeight(), 0.02f);
            // the largest window of that ratio: it spans the picture one way
            assertTrue(cut.getWidth() == 400 || cut.getHeight() == 300);
        }

        // a corner dragged far out stops at the picture's edge and keeps the ratio
        crop.setAspectRatio(10, 10); // window 600x600 at (100, 100)
        Host.drag(crop, 700, 700, 790, 790);
        Bitmap square = crop.getCroppedImage();
        assertEquals(square.getWidth(), square.getHeight());
        assertTrue(square.getHeight() <= 300);

        // in free mode the window moves inside the picture only, and only its pixels are cut
        crop.setFreeAspectRatio();
        Host.drag(crop, 0, 400, 400, 400); // the left edge to the picture's middle
        Host.drag(crop, 400, 100, 400, 400); // the top edge to the middle
        Bitmap quarter = crop.getCroppedImage();
        assertEquals(200, quarter.getWidth(), 1);
        assertEquals(150, quarter.getHeight(), 1);
        assertEquals(Color.WHITE, quarter.getPixel(quarter.getWidth() / 2, quarter.getHeight() / 2));
        Host.drag(crop, 600, 550, 0, 0); // moved far up-left, it stops at the top-left corner
        assertEquals(Color.RED, crop.getCroppedImage().getPixel(5, 5));
        assertEquals(200, crop.getCroppedImage().getWidth(), 1);
    }

    @Test
    public void turnsSwapTheSidesAndFlipsMirror() {
        Bitmap picture = quarters(200, 100);
        Bitmap right = BitmapTransform.rotate(picture, 90);
        assertEquals(100, right.getWidth());
        assertEquals(200, right.getHeight());
        assertEquals(Color.BLUE, right.getPixel(5, 5)); // the bottom-left quarter turns to the top-left
        Bitmap left = BitmapTransform.rotate(picture, -90);
        assertEquals(Color.GREEN, left.getPixel(5, 5));
        assertEquals(Color.RED, BitmapTransform.rotate(right, -90).getPixel(5, 5));

        Bitmap mirrored = BitmapTransform.flip(picture, -1, 1);
        assertEquals(200, mirrored.getWidth());
        assertEquals(Color.GREEN, mirrored.getPixel(5, 5));
        Bitmap flipped = BitmapTransform.flip(picture, 1, -1);
        assertEquals(100, flipped.getHeight());
        assertEquals(Color.BLUE, flipped.getPixel(5, 5));
        assertTrue(!picture.isRecycled() && picture.getPixel(5, 5) == Color.RED);
    }

    @Test
    public void mosaicIsPaintedInCellsAndErasedAgain() {
        Bitmap picture = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, Color.rgb(x / 2, y, 128));
            }
        }
        Bitmap mosaic = MosaicUtil.a(picture);
        // cells of 480 / 60 = 8 px, one colour each
        assertEquals(mosaic.getPixel(16, 16), mosaic.getPixel(23, 23));
        assertNotEquals(mosaic.getPixel(23, 16), mosaic.getPixel(24, 16));
        assertEquals(picture.getPixel(20, 20), mosaic.getPixel(16, 16));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawMosaicView view = new DrawMosaicView(activity);
        view.a(picture, 480, 240);
        view.setMosaicType(MosaicUtil.MosaicType.MOSAIC);
        view.setMosaicResource(mosaic);
        layout(view, 480, 240);
        assertSame(picture, view.getMosaicBitmap()); // nothing painted yet

        Host.drag(view, 100, 120, 300, 120);
        Bitmap painted = view.getMosaicBitmap();
        assertNotSame(picture, painted);
        assertEquals(mosaic.getPixel(201, 121), painted.getPixel(201, 121));
        assertNotEquals(picture.getPixel(201, 121), painted.getPixel(201, 121));
        assertEquals(picture.getPixel(201, 20), painted.getPixel(201, 20)); // away from the stroke

        view.setMosaicType(MosaicUtil.MosaicType.ERASER);
        Host.drag(view, 150, 120, 250, 120);
        Bitmap erased = view.getMosaicBitmap();
        assertEquals(picture.getPixel(201, 121), erased.getPixel(201, 121));
        assertEquals(mosaic.getPixel(120, 121), erased.getPixel(120, 121)); // outside the erased part
    }

    @Test
    public void frameListIsFetchedOnceAndCached() throws Exception {
        FrameServer server = new FrameServer(0);
        try {
            System.setProperty("frames.server", server.address());
            FrameManager.getInstance().loadFrames(context);
            Host.idleUntil(() -> DataCache.getCache(context).getAsJSONArray("frame") != null);
            ArrayList<FrameEntity> frames = FrameManager.getInstance()
                    .parseFrames(DataCache.getCache(context).getAsJSONArray("frame"));
            assertEquals(3, frames.size());
            assertEquals("Red", frames.get(0).name);
            assertEquals(server.address() + "/frames/0.png", frames.get(0).url);

            FrameManager.getInstance().loadFrames(context); // the cached list stands
            Host.idleUntil(() -> true);
            Thread.sleep(200);
            assertEquals(1, server.catalogueRequests);

            // an entry without a name ends the list there
            JSONArray list = new JSONArray("[{\"thumbnails\":\"t\",\"path\":\"p\",\"name\":\"A\"},"
                    + "{\"thumbnails\":\"t\",\"path\":\"p\"},{\"thumbnails\":\"t\",\"path\":\"p\",\"name\":\"C\"}]");
            assertEquals(1, FrameManager.getInstance().parseFrames(list).size());
        } finally {
            server.stop();
            System.clearProperty("frames.server");
        }
    }

    @Test
    public void unreachableCatalogueCachesNothing() throws Exception {
        FrameServer server = new FrameServer(0);
        String address = server.address();
        server.stop();
        System.setProperty("frames.server", address);
        try {
            DataCache.getCache(context).remove("frame");
            FrameManager.getInstance().loadFrames(context);
            Thread.sleep(500);
            Host.idleUntil(() -> true);
            assertNull(DataCache.getCache(context).getAsJSONArray("frame"));
        } finally {
            System.clearProperty("frames.server");
        }
    }
}
