/*
 * Gives the app's screens shared setup: it forwards lifecycle steps to AndroidSdk, keeps the
 * screen registered with the default EventBus from onCreate to onDestroy, tracks pause state, and
 * runs initViews whenever a layout id is set. For runtime permissions, refreshDeniedPermissions
 * fills two lists through findDeniedPermissions, and hasPermission and the isNot checks read them.
 * The request methods ask for permissions through PermissionsFactory. When
 * PermissionUtils.needsRuntimePermissions() is true, refreshDeniedPermissions must run before
 * those checks, since both lists start null.
 */
package com.common.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.client.AndroidSdk;
import com.c.permission.PermissionsFactory;
import com.common.android.event.Event;
import com.common.android.f.Logger;
import com.common.android.f.PermissionUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Ungranted required permissions whose rationale should be shown: ones refused before that can
     * still be prompted for.
     */
    protected ArrayList<String> deniedPermissions;
    /**
     * Ungranted required permissions with no rationale to show, which covers both never asked and
     * refused for good.
     */
    protected ArrayList<String> permanentlyDeniedPermissions;
    protected boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("rqy", "BaseActivity onCreate");
        super.onCreate(savedInstanceState);
        AndroidSdk.onCreate(this);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        AndroidSdk.onPause();
    }

    /**
     * An empty handler that gives every subclass a subscriber method, which EventBus needs for the
     * register call in onCreate to succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs initViews right after the layout id is inflated, so views looked up there exist; the
     * other setContentView overloads skip it.
     */
    @Override
    public void setContentView(int contentViewRes) {
        super.setContentView(contentViewRes);
        initViews();
    }

    public abstract void initViews();

    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    protected static final String[] requiredPermissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Collects one of two disjoint groups of ungranted required permissions: with hasShownRequest
     * true it keeps those whose rationale should be shown, with false those with no rationale.
     * Example: CAMERA refused once has a rationale, so it lands only in the true list.
     * RECORD_AUDIO never asked has none, so it lands only in the false list. If a check throws,
     * the loop stops and returns what it found so far.
     */
    public ArrayList<String> findDeniedPermissions(Activity activity, boolean hasShownRequest) {
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < requiredPermissions.length; i++) {
            String permission = requiredPermissions[i];
            int permissionGranted;
            try {
                permissionGranted = ActivityCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e) {
                break;
            }
            if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                //permission granted
            } else {
                final boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (shouldShowRequest) {
                    //user denied before
                    if (hasShownRequest) {
                        deniedPermissions.add(permission);
                    }
                } else {
                    //never asked or permanently denied
                    if (!hasShownRequest) {
                        deniedPermissions.add(permission);
                    }
                }
            }
        }
        return deniedPermissions;
    }

    protected void refreshDeniedPermissions() {
        if (PermissionUtils.needsRuntimePermissions()) {
            // Rebuilds both lists from current grants; calling it again after a request result
            // lets later checks see the user's answer.
            permanentlyDeniedPermissions = findDeniedPermissions(this, false);
            deniedPermissions = findDeniedPermissions(this, true);
        }
    }

    protected void requestAllPermissions() {
        if (PermissionUtils.needsRuntimePermissions()) {
            PermissionsFactory
                    .create(this)
                    .requestCode(123)
                    .permissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO")
                    .request();
        }
    }

    protected void requestPermission(String permission) {
        if (PermissionUtils.needsRuntimePermissions()) {
            PermissionsFactory
                    .create(this)
                    .requestCode(123)
                    .permissions(permission)
                    .request();
        }
    }

    protected void requestStoragePermissions() {
        if (PermissionUtils.needsRuntimePermissions()) {
            PermissionsFactory
                    .create(this)
                    .requestCode(123)
                    .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .request();
        }
    }

    /**
     * With runtime permissions the answer comes from the cached lists, not a fresh check, so it
     * reflects the last refreshDeniedPermissions call. A permission outside requiredPermissions is
     * in neither list and counts as granted. Otherwise the system is asked directly.
     */
    protected boolean hasPermission(Activity activity, String permission) {
        if (PermissionUtils.needsRuntimePermissions()) {
            if (isNotPermanentlyDenied(permission) && isNotDenied(permission)) {
                return true;
            } else {
                return false;
            }
        } else {
            int permissionGranted = ActivityCompat.checkSelfPermission(activity, permission);
            if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected boolean isNotPermanentlyDenied(String permission) {
        return !permanentlyDeniedPermissions.contains(permission);
    }

    protected boolean isNotDenied(String permission) {
        return !deniedPermissions.contains(permission);
    }

    /**
     * Opens the system details page for this app's package, where the user can grant permissions
     * that no longer raise a prompt.
     */
    protected void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
