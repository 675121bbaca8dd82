/*
 * Inflates the filter edit layout in a plain activity and drives its filter strip by touch. Each
 * row the user picks is reported to a listener; the tests check the reported entity, the check
 * mark, and what MediaHelper.applyFilter builds from that entity. The config swaps GPUImage for a
 * shadow, so "applying" a filter returns a copy of the bitmap, and the static lastFilter lets the
 * test inspect the filter group that was built. setUp waits until the strip has created its rows,
 * and tap then reaches a row through the strip's own touch handling.
 */
package com.common.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.Host;
import com.common.android.R;
import com.common.android.f.MediaHelper;
import com.common.android.shadows.ShadowGPUImage;
import com.common.android.sticker.FilterEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** The filter strip as the filter edit step lays it out (activity_filter). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class)
public class FilterStripTest {
    private Activity activity;
    private LvJingView strip;
    /**
     * Gets one entry for each report from the strip; choosing "Original" adds null.
     */
    private final List<FilterEntity> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.enableGles2();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_filter);
        strip = activity.findViewById(R.id.layoutFilter);
        // The layout ships the strip invisible, so it is shown here as the edit step would before
        // its rows are needed.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        strip.setVisibility(View.VISIBLE);
        strip.setOnLvJingItemClickListener(chosen::add);
        // Rows appear only after layout runs, so this waits until more than two exist, ensuring
        // rows 0 and 1 are present.
        Host.idleUntil(() -> strip.getChildCount() > 2);
    }

    private void tap(View row) {
        // A down then an up 50 ms later at the row's centre counts as a tap. x is measured from
        // the row's left edge within the strip and y is half the row height, both in the strip's
        // coordinates.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean checked(View row) {
        // A row is the selected one when its check mark view is visible.
        return row.findViewById(R.id.filter_checked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choosingAFilterReportsItAndBuildsItsToneCurve() {
        // The adapter holds 19 entries, the first of them "Original".
        assertEquals(19, strip.getAdapter().getCount());
        View original = strip.getChildAt(0);
        View row = strip.getChildAt(1);
        assertEquals("Original", ((TextView) original.findViewById(R.id.filter_name)).getText().toString());
        assertEquals("Elegant", ((TextView) row.findViewById(R.id.filter_name)).getText().toString());
        // The thumbnail has a drawable because the shadowed GPUImage returns a copy of the image
        // instead of rendering it.
        assertNotNull(((ImageView) row.findViewById(R.id.gpu_img)).getDrawable());
        assertTrue(checked(original));

        tap(row);
        assertEquals(1, chosen.size());
        FilterEntity entity = chosen.get(0);
        // The entity names the curve file that the filter is built from.
        assertEquals("lvjing_dianya.acv", entity.filterArgs);
        assertTrue(checked(row));
        assertTrue(!checked(original));
        // Tapping the row that is already chosen reports nothing, so the list still holds one
        // entry.
        tap(row); // the chosen row again: nothing new
        assertEquals(1, chosen.size());

        // the photo is filtered with the entry's curve file, then the pass-through filter
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The result keeps the input's width of 8, and the input bitmap is recycled, so callers
        // must use only the returned one.
        Bitmap filtered = MediaHelper.applyFilter(activity, photo, entity);
        assertEquals(8, filtered.getWidth());
        assertTrue(photo.isRecycled());
        // The shadow's static lastFilter holds the group applyFilter set, which has two members:
        // the tone curve first, then a GPUImageMovieWriter.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ShadowGPUImage.lastFilter).getFilters();
        assertEquals(2, filters.size());
        assertTrue(filters.get(1) instanceof GPUImageMovieWriter);
        // The control points are private to the tone curve filter, so they are read by reflection.
        PointF[] curve = ReflectionHelpers.getField(filters.get(0), "mRgbCompositeControlPoints");
        assertEquals(3, curve.length); // lvjing_dianya.acv: input 128 -> output 100
        // Curve points are on a 0 to 1 scale, so input 128 is stored as 128/255 and output 100 as
        // 100/255.
        assertEquals(128 / 255f, curve[1].x, 1e-4);
        assertEquals(100 / 255f, curve[1].y, 1e-4);
        assertTrue(filters.get(0) instanceof GPUImageToneCurveFilter);

        // back to the original: reported as no filter, and nothing to apply
        tap(original);
        // The second report, from tapping "Original", is null.
        assertNull(chosen.get(1));
        // A null entity means no filter, and applyFilter then returns null instead of a bitmap.
        assertNull(MediaHelper.applyFilter(activity, photo, null));
    }
}
