package com.ralromex.selfie.beautycamera.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dataCacheKeepsEntriesUntilTheyExpire() throws Exception {
        DataCache cache = DataCache.getCache(context, "test");
        cache.put("plain", "kept");
        cache.put("fresh", "[1,2]", 3600);
        cache.put("stale", "gone", 0);
        Thread.sleep(5);

        assertEquals("kept", cache.getAsString("plain"));
        assertEquals(2, cache.getAsJSONArray("fresh").length());
        assertNull(cache.getAsString("stale"));
        assertNull(cache.getAsString("missing"));
    }

    @Test
    public void dateLabelsNameTodayAndYesterdayOnly() {
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        assertEquals("Today", DateFormatter.formatDateLabel(context, now, "yyyy-MM-dd"));
        assertEquals("Yesterday", DateFormatter.formatDateLabel(context, now - day, "yyyy-MM-dd"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now - 3 * day),
                DateFormatter.formatDateLabel(context, now - 3 * day, "yyyy-MM-dd"));
    }

    @Test
    public void photosGetOneDateHeaderPerDay() {
        long day = 24L * 60 * 60 * 1000;
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (long date : new long[] {10 * day + 1000, 10 * day + 2000, 9 * day + 1000}) {
            PhotoInfo photo = new PhotoInfo();
            photo.date = date;
            photos.add(photo);
        }
        ArrayList<PhotoInfo> grouped = PhotoDateGrouper.insertDateHeaders(photos);
        assertEquals(5, grouped.size());
        assertEquals(1002, grouped.get(0).style);
        assertEquals(1002, grouped.get(3).style);
        assertEquals(photos.get(2), grouped.get(4));
    }
}
