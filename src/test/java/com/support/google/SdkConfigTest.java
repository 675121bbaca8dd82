/*
 * Tests SdkConfig against a local SdkServer that serves files from a temporary folder: the bundled
 * config read at start, a sync that reports through ReferrerTracker's callback and downloads
 * promoted creatives announced as AdCommand events, and the expiry of the kept server config in
 * SdkCache. SdkEnv.onCreate runs before loadConfig, and answers are written with serve before a
 * sync begins.
 */
package com.support.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.ads.AdCommand;
import com.support.server.SdkServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    /**
     * Prefix of the creative URLs; each creative is cached under its name followed by this prefix
     * and its file name.
     */
    private static final String FILES = "http://127.0.0.1:47831/files/2001/";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkConfig config = SdkConfig.getInstance();
    private SdkServer server;

    @Before
    public void start() throws Exception {
        SdkEnv.onCreate(app, "android", ".cache");
        config.loadConfig(app);
        server = new SdkServer(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void serve(String path, String text) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Counts AdCommand events on the default bus; the latch opens once one event per creative has
     * arrived.
     */
    public static class Downloads {
        final CountDownLatch three = new CountDownLatch(3);

        @Subscribe
        public void onDownload(AdCommand command) {
            three.countDown();
        }
    }

    @Test
    public void syncFetchesTheNewConfigKeepsItAndDownloadsThePromotedCreatives() throws Exception {
        // groups.json reports version 5, which decides whether config.json is fetched, as the
        // syncGroup test below shows for 4 against 5.
        serve("groups.json", "{\"version\": 5}");
        serve("config.json", "{\"version\": 5, \"rotation\": {\"time\": 60, \"order\": [\"video\"], \"ids\": [\"video\"]},"
                + " \"extra\": {\"data\": []}}");
        for (String creative : new String[]{"cover", "icon", "banner"}) {
            serve("files/2001/" + creative + ".png", creative);
        }
        Downloads downloads = new Downloads();
        // Registered before the sync so no download event is missed, and unregistered afterwards
        // because the default bus outlives the test.
        EventBus.getDefault().register(downloads);
        final AtomicReference<String> answer = new AtomicReference<>();
        final CountDownLatch synced = new CountDownLatch(1);

        // Every callback records its kind and the extra text, then opens the latch, so a wrong
        // outcome shows in the assertion rather than as a timeout.
        ReferrerTracker.getInstance().syncServer(new ReferrerTracker.SyncCallback() {
            @Override
            public void onSuccess(String extra) {
                answer.set("success " + extra);
                synced.countDown();
            }

            @Override
            public void onUntouched(String extra) {
                answer.set("untouched " + extra);
                synced.countDown();
            }

            @Override
            public void onFailure(String extra) {
                answer.set("failure " + extra);
                synced.countDown();
            }
        });

        assertTrue(synced.await(10, TimeUnit.SECONDS));
        // The extra section comes back without spaces, and config.json's rotation time of 60
        // replaces the bundled 300.
        assertEquals("success {\"data\":[]}", answer.get());
        assertEquals(60, config.rotation.time);
        assertTrue(downloads.three.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(downloads);
        for (String creative : new String[]{"cover", "icon", "banner"}) {
            // Each cached file holds exactly the bytes served for that creative.
            File kept = SdkCache.cache().getFile(creative + FILES + creative + ".png");
            assertEquals(creative, new String(Files.readAllBytes(kept.toPath())));
        }
        assertEquals(Arrays.asList(2001), config.groupIds.get(1));
    }

    @Test
    public void bundledConfigIsReadAndTheKeptServerConfigReplacesTheSectionsItSends() throws Exception {
        assertEquals(1001, config.appId);
        assertEquals("http://127.0.0.1:47831/config.json", config.getConfigUrl());
        assertEquals("http://127.0.0.1:47831/push", config.push.serverUrl);
        assertEquals(Arrays.asList("full-1", "full-2"), Arrays.asList(
                config.fullAds.get("full").ids.get(0).id, config.fullAds.get("full").ids.get(1).id));
        assertTrue(SdkConfig.registeredNames.containsKey("placeholder"));
        SdkConfig.NativeAdConfig.NativeAdItemConfig unified = config.nativeAds.get("native").items.get(0);
        assertTrue(unified.shouldSmallClick() && unified.portrait);
        assertEquals("express", config.nativeAds.get("native").items.get(1).format);
        assertEquals(Arrays.asList("full", "video"), Arrays.asList(config.rotation.order));
        assertEquals(300, config.rotation.time);
        assertEquals("com.example.promo", config.apps.get(config.moreIds.get(0)).packageName);
        assertNull(config.getDataJson());

        // syncConfig keeps the server text and loadConfig merges it over the bundled config:
        // payment and extra are replaced, while rotation, absent from the server text, keeps its
        // bundled time of 300.
        config.syncConfig(app, json("{\"version\": 4, \"payment\": {\"channel\": \"other\"}, \"extra\": {\"a\": 1}}"));
        config.loadConfig(app);
        assertEquals("other", config.payment.channel);
        assertEquals("{\"a\":1}", config.getDataJson());
        assertEquals(300, config.rotation.time);
    }

    @Test
    public void keptServerConfigExpiresAfterAWeekAndIsFetchedAgain() throws Exception {
        // With version 4 kept, syncGroup answers false for the same version and true for 5, so its
        // result says whether a new config must be fetched.
        config.syncConfig(app, json("{\"version\": 4}"));
        assertFalse(config.syncGroup(json("{\"version\": 4}")));
        assertTrue(config.syncGroup(json("{\"version\": 5}")));

        File kept = SdkCache.cache().getFile(SdkConfig.SERVER_CONFIG);
        // Backdating the kept file past FILE_MAX_AGE by a minute expires it: has with false no
        // longer reports it, has with true still finds the file, and syncGroup then answers true
        // even for version 4.
        assertTrue(kept.setLastModified(System.currentTimeMillis() - SdkCache.FILE_MAX_AGE - 60000));
        assertFalse(SdkCache.cache().has(SdkConfig.SERVER_CONFIG, false));
        assertTrue(SdkCache.cache().has(SdkConfig.SERVER_CONFIG, true));
        assertTrue(config.syncGroup(json("{\"version\": 4}")));
    }
}
