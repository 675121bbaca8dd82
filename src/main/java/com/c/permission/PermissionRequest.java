package com.c.permission;

/**
 * Builder-style request: the with* methods return a PermissionRequest so calls can be chained
 * before request().
 */
public interface PermissionRequest {

    /**
     *
     * @param permissions Required permissions. eg: Manifest.permission.xx
     * @return PermissionRequest
     */
    PermissionRequest withPermissions(String... permissions);

    /**
     *
     * @param requestCode The request code.
     * @return PermissionRequest
     */
    PermissionRequest withRequestCode(int requestCode);

    /**
     * Starts the request using the permissions and request code set so far.
     */
    void request();

}
