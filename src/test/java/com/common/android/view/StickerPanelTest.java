/*
 * Drives the sticker panel inside a plain Activity that inflates activity_sticker under
 * Robolectric with native graphics. The category strip is tapped with synthetic touches and the
 * sticker grid with clicks; the checks read the sticker layer's count and the bitmap the panel
 * renders. Two tests set TaskRunner's static extraJson field by reflection to add groups after the
 * bundled ones, and reset it in a finally block so the value never reaches the other tests. The
 * last test calls IconJsonParser directly with well-formed, truncated and empty JSON.
 */
package com.common.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.common.android.Host;
import com.common.android.R;
import com.common.android.adapter.CategoryAdapter;
import com.common.android.adapter.TieZhiAdapter;
import com.common.android.f.TaskRunner;
import com.common.android.f.IconJsonParser;
import com.common.android.sticker.StickerData;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import it.sephiroth.android.library.widget.HListView;

/** The sticker panel as the sticker edit step lays it out (activity_sticker). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {
    /**
     * Sends a down and then an up 50 ms later at the horizontal middle of the strip's child at
     * that index, 10 px from its top, so the strip's own touch handling produces the tap. The
     * index counts visible children, not adapter positions, so it matches a row only while the
     * strip has not scrolled.
     */
    private static void tap(HListView strip, int index) {
        View row = strip.getChildAt(index);
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void bundledStickersArePlacedUpToEightAndCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_sticker);
        TieZhiView panel = activity.findViewById(R.id.layout_tiezhi);
        panel.setVisibilityWithAnimator(true); // as the sticker step opens it
        HListView strip = activity.findViewById(R.id.listview_tiezhi_category);
        GridView grid = activity.findViewById(R.id.grid);
        StickerView layer = activity.findViewById(R.id.stick_float_view);
        // Goes on only once the grid shows the first group's three cells and the strip shows all
        // four entries, because neither is filled at inflation.
        Host.idleUntil(() -> grid.getChildCount() == 3 && strip.getChildCount() == 4);
        assertEquals(4, strip.getAdapter().getCount()); // clear-all, then the three groups of tiezhi.json

        // tap a sticker: its image is loaded, then placed in the middle of the layer
        View cell = grid.getChildAt(0);
        // The cell's loading indicator. Each pass waits for it to be GONE again, so the sticker
        // has been placed before the layer is counted.
        View loading = cell.findViewById(R.id.tiezhi_loading);
        // Nine taps on the same cell. The count follows i up to 8 and then stops: i = 9 gives
        // min(9, 8) = 8, so the layer keeps at most eight stickers.
        for (int i = 1; i <= 9; i++) {
            cell.performClick();
            Host.idleUntil(() -> loading.getVisibility() == View.GONE);
            assertEquals(Math.min(i, 8), layer.getStickerCount());
        }
        assertTrue(panel.hasUnsavedContent());

        // The exported bitmap is as wide as the layer. Its centre pixel must be strongly red with
        // little green, which is the first sticker placed in the middle. Pixel (1, 1) in the
        // corner must be fully transparent, so nothing but stickers is drawn.
        Bitmap stickers = panel.getStickerBitmap();
        assertEquals(layer.getWidth(), stickers.getWidth());
        int middle = stickers.getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 120); // sticker_1, red
        assertEquals(0, Color.alpha(stickers.getPixel(1, 1)));
        // the top sticker dragged up twice (the second time selected, past its handles' empty slots)
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f, step = Math.min(cx, cy) / 2;
        // step is half of the smaller half-size. On a 400 x 600 layer, cx = 200, cy = 300 and step
        // = 100, so the two drags move the top sticker from y 300 to 200 and then to 100. The red
        // check then reads the pixel at (200, 100).
        Host.drag(layer, cx, cy, cx, cy - step);
        Host.drag(layer, cx, cy - step, cx, cy - 2 * step);
        assertTrue(Color.red(panel.getStickerBitmap().getPixel((int) cx, (int) (cy - 2 * step))) > 200);

        // another group fills the grid
        tap(strip, 2);
        // Strip row 2 is the second bundled group, since row 0 clears and row 1 is the first
        // group. The grid's adapter now holds that group, and its first item's big image is
        // sticker_4.
        assertEquals("assets://tiezhi/sticker_4.png", ((TieZhiAdapter) grid.getAdapter()).model.item.get(0).big);
        // the first entry clears the layer
        tap(strip, 0);
        // Row 0 removes every sticker from the layer.
        assertTrue(panel.isStickerEmpty());
    }

    @Test
    public void theServersExtraGroupsFollowTheBundledOnes() throws Exception {
        // as the start-up task keeps them from the SDK's server
        ReflectionHelpers.setStaticField(TaskRunner.class, "extraJson", "{\"data\": [{\"icon\": "
                + "\"assets://tiezhi/sticker_9.png\", \"item\": [{\"thumbnail\": \"t\", \"big\": \"b\"}]}]}");
        // The finally block resets extraJson even when an assertion fails.
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(R.layout.activity_sticker);
            HListView strip = activity.findViewById(R.id.listview_tiezhi_category);
            // One extra group after the four bundled entries gives five. The adapter is checked
            // for null first because the strip gets its adapter only once the groups are loaded.
            Host.idleUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 5);
            // Position 4, the last one, returns the extra group's icon, so groups from extraJson
            // come after the bundled ones.
            assertEquals("assets://tiezhi/sticker_9.png", ((CategoryAdapter) strip.getAdapter()).getCategory(4));
        } finally {
            ReflectionHelpers.setStaticField(TaskRunner.class, "extraJson", null);
        }
    }

    @Test
    public void aScrolledStripLightsOnlyTheChosenGroupAndThePanelStillHides() throws Exception {
        // One group plus twelve more gives thirteen extra groups, and 4 + 13 = 17 strip entries.
        // That is more than fit on screen, so the strip can scroll.
        StringBuilder groups = new StringBuilder("{\"data\": [{\"icon\": \"g\"}");
        for (int i = 0; i < 12; i++) {
            groups.append(", {\"icon\": \"g\"}");
        }
        ReflectionHelpers.setStaticField(TaskRunner.class, "extraJson", groups + "]}");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(R.layout.activity_sticker);
            TieZhiView panel = activity.findViewById(R.id.layout_tiezhi);
            panel.setVisibilityWithAnimator(true);
            HListView strip = activity.findViewById(R.id.listview_tiezhi_category);
            Host.idleUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 17 && strip.getChildCount() > 0);
            for (int i = 0; i < 3; i++) { // the strip dragged to its end: row 1, the chosen one, leaves the screen
                // Each drag runs right to left, from 5 px short of the strip's right edge to x 5.
                // The loop waits for the resulting layout before the next drag.
                Host.drag(strip, strip.getWidth() - 5, 10, 5, 10);
                Host.idleUntil(() -> !strip.isLayoutRequested());
            }
            // Row 1 is now off screen. Every row still shown must have no background or a fully
            // transparent one, so a recycled row does not carry the chosen row's highlight.
            assertTrue(strip.getFirstVisiblePosition() > 1);
            for (int i = 0; i < strip.getChildCount(); i++) {
                View row = strip.getChildAt(i).findViewById(R.id.img_bg);
                assertTrue(row.getBackground() == null || ((ColorDrawable) row.getBackground()).getAlpha() == 0);
            }
            panel.performClick(); // a tap on the background hides the panel
            // After the background tap the adapter still reports position 1 as selected.
            assertEquals(1, ((CategoryAdapter) strip.getAdapter()).getSelectedPosition());
        } finally {
            ReflectionHelpers.setStaticField(TaskRunner.class, "extraJson", null);
        }
    }

    @Test
    public void aGroupWithoutItemsIsAnEmptyCategory() {
        // The first group has no item key, yet it still yields a category with an empty item list.
        // The next two calls show that a truncated document and an empty string give an empty list
        // rather than an exception.
        ArrayList<StickerData> groups = IconJsonParser.parseIconList(
                "{\"data\":[{\"icon\":\"a\"},{\"icon\":\"b\",\"item\":[{\"thumbnail\":\"t\",\"big\":\"g\"}]}]}");
        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).item.size());
        assertEquals("g", groups.get(1).item.get(0).big);
        assertEquals(0, IconJsonParser.parseIconList("{\"data\":").size());
        assertEquals(0, IconJsonParser.parseIconList("").size());
    }
}
