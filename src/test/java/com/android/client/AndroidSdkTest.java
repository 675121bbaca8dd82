/*
 * Robolectric tests of SDK start-up against a local SdkServer that serves files from a temporary
 * folder. The first test builds two screens and checks four things: the SDK starts once, the
 * full-screen and video slots exist, a pending exit finishes a screen, and the config's extra data
 * is kept. The second loads only the environment and config, then checks that track posts an
 * event.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.common.SdkEnv;
import com.common.android.Host;
import com.common.android.activity.BaseActivityTest;
import com.common.android.f.TaskRunner;
import com.support.google.AdSdk;
import com.support.google.InitListener;
import com.support.google.SdkConfig;
import com.support.google.ads.AdManager;
import com.support.google.ads.FullScreenAd;
import com.support.google.ads.VideoAd;
import com.support.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidSdkTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private SdkServer server;

    @Before
    public void serve() throws Exception {
        // config.json carries the extra object that the first test expects back later, in compact
        // form.
        Files.write(new File(data.getRoot(), "groups.json").toPath(), "{\"version\": 3}".getBytes());
        Files.write(new File(data.getRoot(), "config.json").toPath(),
                "{\"version\": 3, \"extra\": {\"data\": [{\"name\": \"party\"}]}}".getBytes());
        server = new SdkServer(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void startsOnceHandsEachScreenToTheAdsAndKeepsTheServerExtra() throws Exception {
        // the app's screens, as BaseActivity hands each to the SDK
        Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
        InitListener started = AdSdk.listener;
        ActivityController<BaseActivityTest.Screen> second = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
        assertNotNull(started); // started with the first screen, and once
        // The listener read after the first screen must still be the same object after the second
        // screen, which shows a single start.
        assertSame(started, AdSdk.listener);
        assertNotNull(FullScreenAd.get("full"));
        assertNotNull(VideoAd.get("video"));

        // With exit pending, a pause and resume of the second screen must leave it finishing.
        AdManager.getInstance().setExitPending(true);
        second.pause().resume();
        assertTrue(second.get().isFinishing());

        // the application's start-up thread keeps the server's extra data for the sticker panel
        Host.idleUntil(() -> TaskRunner.getExtraJson() != null);
        assertEquals("{\"data\":[{\"name\":\"party\"}]}", TaskRunner.getExtraJson());
    }

    @Test
    public void trackPostsTheEventToTheStatsServer() throws Exception {
        // the SDK's environment and config only: a whole start here would race the test above
        SdkEnv.onCreate(RuntimeEnvironment.getApplication(), "android", ".cache");
        SdkConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
        AndroidSdk.track("相机", "拍照", "美颜", 1);
        // Waits for a /stats request whose event field is 相机 and returns that request's fields.
        Map<String, String> event = server.await("/stats", "event", "相机");
        // The remaining track arguments arrive joined by slashes in the value field, alongside the
        // app id from the common fields.
        assertEquals("拍照/美颜/1", event.get("value"));
        assertEquals("1001", event.get("appid"));
    }
}
