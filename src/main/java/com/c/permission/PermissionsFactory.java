/*
 * Creates a DefaultPermissionRequest bound to the given activity for chained requests.
 */
package com.c.permission;

import android.app.Activity;

public class PermissionsFactory {

    public static PermissionRequest create(Activity activity) {
        return new DefaultPermissionRequest(activity);
    }

}
