package com.common.android.camera;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.android.Host;
import com.common.android.camera.activity.LoadingActivity;
import com.common.android.f.TaskRunner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.support.server.SdkServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraApplicationTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void theApplicationSetsUpImageLoadingAndKeepsTheSdksExtraData() throws Exception {
        Files.write(new File(data.getRoot(), "groups.json").toPath(), "{\"version\": 2}".getBytes());
        Files.write(new File(data.getRoot(), "config.json").toPath(), "{\"version\": 2, \"extra\": {\"data\": []}}".getBytes());
        SdkServer server = new SdkServer(data.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication(); // the manifest's application, created
            assertTrue(app instanceof CameraApplication);
            assertTrue(Fresco.hasBeenInitialized());
            assertTrue(ImageLoader.getInstance().isInited());
            // the first screen starts the SDK; the application's start-up thread keeps its extra data
            Robolectric.buildActivity(LoadingActivity.class).setup();
            Host.idleUntil(() -> TaskRunner.getExtraJson() != null);
            assertTrue(TaskRunner.getExtraJson().contains("data"));
        } finally {
            server.stop();
        }
    }
}
