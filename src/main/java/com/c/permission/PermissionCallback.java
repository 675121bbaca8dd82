/*
 * Receives a permission request's outcome together with its request code.
 */
package com.c.permission;

public interface PermissionCallback {


    void onResult(int requestCode, PermissionResult result);

}
