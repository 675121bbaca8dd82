package com.c.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks Android for the permissions under the request code; the answer comes back to the
 * activity's onRequestPermissionsResult.
 */
class DefaultPermissionRequest implements PermissionRequest {

    private final Activity activity;
    private String[] permissions = new String[0];
    private int requestCode;

    DefaultPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
