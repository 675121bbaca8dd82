package com.ralromex.selfie.beautycamera.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.common.android.Host;
import com.ralromex.selfie.beautycamera.entity.FrameEntity;
import com.ralromex.selfie.beautycamera.tool.crop.CropImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import example.frames.FrameServer;

/** The rules the edit tools rest on: the crop window dragged, the frame list. */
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
    public void aDraggedCropWindowKeepsItsRatioAndStaysOnThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        Bitmap picture = quarters(400, 300);
        crop.setImageBitmap(picture);
        layout(crop, 800, 800); // the picture is shown at 800x600, 100 px from the top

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
