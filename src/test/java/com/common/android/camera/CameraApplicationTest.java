/*
 * Checks that the application Robolectric creates from the manifest is CameraApplication, and that
 * creating it has already initialised both Fresco and Universal Image Loader, so screens can load
 * images without their own setup.
 */
package com.common.android.camera;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraApplicationTest {
    @Test
    public void theApplicationSetsUpImageLoading() {
        Application app = RuntimeEnvironment.getApplication(); // the manifest's application, created
        assertTrue(app instanceof CameraApplication);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
