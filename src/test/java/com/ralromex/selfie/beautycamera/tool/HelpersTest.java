/*
 * Checks helpers under Robolectric: DataCache's expiry and its size-limited eviction, the day
 * labels from DateFormatter, and PhotoDateGrouper's header per day. Each test builds its own
 * inputs from the application context or a fresh folder.
 */
package com.ralromex.selfie.beautycamera.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dataCacheKeepsEntriesUntilTheyExpire() throws Exception {
        DataCache cache = DataCache.getCache(context, "test");
        cache.put("plain", "kept");
        // The third argument gives the entry a lifetime: 3600 outlives the test, while 0 lets
        // "stale" lapse, and the 5 ms sleep puts the reads after that; "plain" has no lifetime and
        // stays.
        cache.put("fresh", "[1,2]", 3600);
        cache.put("stale", "gone", 0);
        Thread.sleep(5);

        assertEquals("kept", cache.getAsString("plain"));
        assertEquals(2, cache.getAsJSONArray("fresh").length());
        assertNull(cache.getAsString("stale"));
        assertNull(cache.getAsString("missing"));
    }

    @Test
    public void dataCacheCountsOverwritesRemovesAndMissesTrulyAndAlwaysFinishesAWrite() throws Exception {
        // A fresh temporary folder keeps files from other runs out of the count; the eviction
        // comments below count against this limit, in which two five-character values just fit.
        final DataCache cache = DataCache.getCache(Files.createTempDirectory("cache").toFile(), 10, 100);
        Thread.sleep(100); // the start's scan of the empty folder is done
        final String[] kept = new String[2];
        // The calls run on their own daemon thread joined with a timeout, so a call that never
        // returns fails the isAlive check instead of hanging the run.
        Thread writer = new Thread(() -> {
            cache.put("a", "12345");
            cache.put("a", "12345");
            cache.put("a", "12345");
            cache.put("b", "12345");
            kept[0] = cache.getAsString("a"); // 10 bytes: both fit
            kept[1] = cache.getAsString("b");
            cache.getAsString("none");
            cache.remove("a");
            cache.put("c", "12345");
            cache.put("d", "12345"); // b is evicted
            cache.put("big", "12345678901"); // over the limit: the rest is evicted
        });
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
        assertEquals("12345", kept[0]);
        assertEquals("12345", kept[1]);
        // Three writes of "a" count once; after "a" is removed, "b" and "c" fill the limit, "d"
        // pushes out "b" as the oldest, and "big" alone exceeds it yet still reads back, so the
        // entry being written is kept while the others go.
        assertNull(cache.getAsString("b"));
        assertEquals("12345678901", cache.getAsString("big"));
    }

    @Test
    public void dateLabelsNameTodayAndYesterdayOnly() {
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        assertEquals("Today", DateFormatter.formatDateLabel(context, now, "yyyy-MM-dd"));
        assertEquals("Yesterday", DateFormatter.formatDateLabel(context, now - day, "yyyy-MM-dd"));
        // Three days back is neither named day, so the label falls through to the given pattern.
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
        // Two photos on day 10 come before one on day 9, so a header is inserted before each day:
        // header, photo, photo, header, photo makes 5 entries, and the last is the third photo
        // object itself.
        ArrayList<PhotoInfo> grouped = PhotoDateGrouper.insertDateHeaders(photos);
        assertEquals(5, grouped.size());
        assertEquals(1002, grouped.get(0).style);
        assertEquals(1002, grouped.get(3).style);
        assertEquals(photos.get(2), grouped.get(4));
    }
}
