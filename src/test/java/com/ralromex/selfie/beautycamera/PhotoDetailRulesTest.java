/*
 * Checks three helpers behind the photo details: GeocodeManager.parseCoordinate turning EXIF
 * degree/minute/second rationals into signed degrees, FileUtils.formatFileSize, and reverseGeocode
 * against a local GeocodeServer given an empty places file.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralromex.selfie.beautycamera.tool.FileUtils;
import com.ralromex.selfie.beautycamera.tool.GeocodeManager;

import geocode.GeocodeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rules under the details rows: EXIF coordinates, file sizes, an address the service can't name. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailRulesTest {

    @Test
    public void coordinatesTurnDegreesMinutesSecondsIntoSignedDegrees() {
        GeocodeManager geo = GeocodeManager.getInstance();
        // 40 + 26/60 + 46.30/3600 = 40 + 0.43333 + 0.01286 = 40.44619.
        assertEquals(40.44619f, geo.parseCoordinate("40/1,26/1,4630/100", "N"), 1e-4f);
        // 79 + 59/60 + 45/3600 = 79.99583, made negative by the W reference.
        assertEquals(-79.99583f, geo.parseCoordinate("79/1,59/1,4500/100", "W"), 1e-4f);
        assertEquals(-33.5f, geo.parseCoordinate("33/1,30/1,0/1", "S"), 1e-4f);
        // a missing or cut tag counts as no location
        assertEquals(0f, geo.parseCoordinate(null, null), 0f);
        // Only two of the three parts, so no coordinate is taken.
        assertEquals(0f, geo.parseCoordinate("40/1,26/1", "N"), 0f);
    }

    @Test
    public void fileSizesPickTheLargestWholeUnit() {
        // Zero has no decimals, while 512 keeps two: "512.00B".
        assertEquals("0B", FileUtils.formatFileSize(0));
        assertEquals("512.00B", FileUtils.formatFileSize(512));
        // 1536 / 1024 = 1.5 gives "1.50KB"; 2147483648 is 2 × 1024³, hence "2.00GB".
        assertEquals("1.50KB", FileUtils.formatFileSize(1536));
        assertEquals("1.00MB", FileUtils.formatFileSize(1048576));
        assertEquals("2.00GB", FileUtils.formatFileSize(2147483648L));
    }

    @Test
    public void aPointTheServiceCannotNameGivesNoAddress() throws Exception {
        File places = File.createTempFile("places", ".tsv");
        Files.write(places.toPath(), new byte[0]);
        GeocodeServer server = new GeocodeServer(places, 0);
        server.start();
        System.setProperty("geocode.url", server.url());
        // Starts as "unset" so a null afterwards shows the callback ran and passed null; if it
        // never runs within 10 s, the assertion fails.
        final String[] got = {"unset"};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            GeocodeManager.getInstance().reverseGeocode(1f, 2f, new GeocodeManager.AddressCallback() {
                @Override
                public void onAddressResolved(String address) {
                    got[0] = address;
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
        } finally {
            System.clearProperty("geocode.url");
            server.stop();
        }
        assertNull(got[0]);
    }
}
