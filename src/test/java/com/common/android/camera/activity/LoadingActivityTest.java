/*
 * Launches the loading screen from the manifest's launcher intent and checks its permission rows
 * and the animated first-run request for every permission. It also checks the hand-over to
 * CameraActivity, the privacy checkbox that gates the Go button on later runs, and the row ticks
 * that either ask again or open the app settings. AppSettings is reset before each test.
 * nextStarted skips the permission dialog that Robolectric records as a started activity.
 */
package com.common.android.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.common.android.Host;
import com.common.android.f.AppSettings;
import com.ralromex.selfie.beautycamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSettings() {
        // Clearing the singleton makes each test build a new AppSettings instead of reusing the
        // cached one from the previous test.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** The launcher intent of the manifest, as Android's home screen sends it. */
    private ActivityController<LoadingActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher activity is not LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
    }

    private static int shownRes(LoadingActivity activity, int id) {
        ImageView view = activity.findViewById(id);
        // getCreatedFromResId returns the resource a drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The next intent started, past Android's permission dialog. */
    private static Intent nextStarted(LoadingActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PERMISSION_DIALOG.equals(intent.getAction()));
        return intent;
    }

    private static String nextScreen(LoadingActivity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The value of PackageManager.ACTION_REQUEST_PERMISSIONS.
     */
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private void grantCameraAndStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void aFirstRunShowsTheRowsAsksForAllAndHandsOverOnceAllowed() {
        LoadingActivity activity = launch().get();
        assertEquals(R.mipmap.permission_no_camera, shownRes(activity, R.id.permission_camera_img));
        assertEquals(R.mipmap.permission_unfinish, shownRes(activity, R.id.permission_location_right));
        // Go starts at half opacity, dimmed, as on a run where the terms box isn't ticked yet.
        assertEquals(0.5f, activity.findViewById(R.id.loading_go).getAlpha(), 0);

        // title, description and the four rows slide in; the last step asks for every permission
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(6, request.requestedPermissions.length);

        // the user taps Allow
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // An int array of six zeros reports every result as PERMISSION_GRANTED, whose value is 0.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[6]);
        assertEquals(R.mipmap.permission_camera, shownRes(activity, R.id.permission_record_img));
        assertEquals(R.mipmap.permission_finish, shownRes(activity, R.id.permission_read_write_right));
        // Nothing starts right after the grant; the switch to CameraActivity comes only after 3
        // more seconds.
        assertNull(nextScreen(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CameraActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyALaterRunWithTheBoxTickedLeavesAtOnce() {
        grantCameraAndStorage();
        LoadingActivity first = launch().get(); // first run: stays for the delayed check of onResume
        assertFalse(first.isFinishing());
        // The first launch stores is_first as false, so the launches after it count as later runs.
        assertFalse(AppSettings.getInstance(app).getBoolean("is_first", true));

        AppSettings.getInstance(app).put("agree_privacy", false);
        LoadingActivity unticked = launch().get();
        unticked.findViewById(R.id.loading_go).performClick(); // Go is dimmed: ignored
        assertFalse(unticked.isFinishing());
        ((CheckBox) unticked.findViewById(R.id.permission_read)).setChecked(true);
        // Ticking the box stores agree_privacy as true at once; Go then works and finishes the
        // screen.
        assertTrue(AppSettings.getInstance(app).getBoolean("agree_privacy", false));
        unticked.findViewById(R.id.loading_go).performClick();
        assertTrue(unticked.isFinishing());

        LoadingActivity later = launch().get();
        // With is_first false and agree_privacy true, the screen finishes during setup and starts
        // CameraActivity.
        assertTrue(later.isFinishing());
        assertEquals(CameraActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void aTickAsksAgainAfterARefusalAndOpensTheSettingsOtherwise() {
        // A rationale for CAMERA marks a permission refused before, so its row's tick asks for it
        // again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        LoadingActivity activity = launch().get();
        Host.assertWorded(activity.findViewById(R.id.permission_camera_right));
        activity.findViewById(R.id.permission_camera_right).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.findViewById(R.id.permission_record_right).performClick(); // never asked
        // RECORD_AUDIO has no rationale and isn't granted, so its tick opens the app's details
        // page in system settings with a package: URI.
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        shadowOf(app).checkActivities(true); // no browser here
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent no
        // activity answers, so the policy link falls back to the no_browse toast.
        activity.findViewById(R.id.read_policy).performClick();
        assertEquals(activity.getString(R.string.no_browse), ShadowToast.getTextOfLatestToast());
    }
}
