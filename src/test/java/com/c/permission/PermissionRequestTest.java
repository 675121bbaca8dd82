/*
 * Checks that a permission request built through PermissionsFactory makes the full round trip. The
 * request reaches the shadow activity with its code and permissions. A simulated answer, delivered
 * through dispatchActivityResult, then reaches the activity's onRequestPermissionsResult.
 */
package com.c.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    /**
     * Records the last permission result so the test can read it after dispatch; code starts at
     * -1, so a result that never arrives fails the check against 123.
     */
    public static class AskingActivity extends Activity {
        int code = -1;
        String[] permissions;
        int[] grants;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            code = requestCode;
            this.permissions = permissions;
            grants = grantResults;
        }
    }

    @Test
    public void requestReachesAndroidAndTheAnswerReachesTheActivity() {
        AskingActivity activity = Robolectric.buildActivity(AskingActivity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        PermissionsFactory.create(activity).requestCode(123).permissions(asked).request();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);

        // Android answers through dispatchActivityResult, as the permission dialog does
        int[] answer = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // The names and results travel in the intent extras that Android's permission dialog fills
        // in.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answer);
        // The "@android:requestPermissions:" who string routes the result to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 123, Activity.RESULT_OK, data);

        // The request code, the names in order and each grant must all arrive unchanged.
        assertEquals(123, activity.code);
        assertArrayEquals(asked, activity.permissions);
        assertArrayEquals(answer, activity.grants);
    }
}
