package com.c.permission;

/**
 * Builder-style request: permissions and requestCode return a PermissionRequest so calls can be chained
 * before request().
 */
public interface PermissionRequest {

    /**
     *
     * @param permissions Required permissions. eg: Manifest.permission.xx
     * @return PermissionRequest
     */
    PermissionRequest permissions(String... permissions);

    /**
     *
     * @param requestCode The request code.
     * @return PermissionRequest
     */
    PermissionRequest requestCode(int requestCode);

    /**
     * Starts the request using the permissions and request code set so far.
     */
    void request();

}
