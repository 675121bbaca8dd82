/*
 * Builds a minimal BaseActivity subclass with Robolectric and runs it through one lifecycle. The
 * test checks that it registers on the default EventBus while alive and records a pause. It also
 * checks how it classifies permission states, which permission requests it sends and that it opens
 * the app's system settings page. Permission state is set on the application and package-manager
 * shadows before the activity is built, because the refresh reads it from there.
 */
package com.common.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A concrete subclass whose initViews does nothing, so Robolectric has a class it can
     * instantiate without any view setup in the test.
     */
    public static class Screen extends BaseActivity {
        @Override
        public void initViews() {
        }
    }

    @Test
    public void screensJoinTheEventBusAndKeepPermissionState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // RECORD_AUDIO is not granted but shows a rationale, the state of a permission that was
        // asked for and refused; ACCESS_FINE_LOCATION gets neither, so it reads as never asked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(screen));
        controller.pause();
        assertTrue(screen.paused);

        // granted; asked before and denied (rationale); never asked
        screen.refreshDeniedPermissions();
        assertTrue(screen.hasPermission(screen, Manifest.permission.CAMERA));
        assertFalse(screen.hasPermission(screen, Manifest.permission.RECORD_AUDIO));
        assertFalse(screen.isNotDenied(Manifest.permission.RECORD_AUDIO));
        assertTrue(screen.isNotPermanentlyDenied(Manifest.permission.RECORD_AUDIO));
        // A permission that is neither granted nor showing a rationale counts as permanently
        // denied, which is why location fails here while RECORD_AUDIO passes.
        assertFalse(screen.isNotPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION));

        screen.requestStoragePermissions();
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.requestAllPermissions();
        // containsAll only proves that every required permission was asked for; order and extra
        // entries are not checked.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(BaseActivity.requiredPermissions)));

        screen.openAppSettings();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be the package: scheme plus this application's own package name, which
        // tells the details-settings screen which app to show.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Stop runs before destroy, as in a real lifecycle; after destroy the screen must no
        // longer be on the bus.
        controller.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }
}
