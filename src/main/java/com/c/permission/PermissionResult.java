package com.c.permission;

/**
 * The answer to a permission request: the permissions granted and those denied.
 */
public class PermissionResult {

    public final String[] granted;
    public final String[] denied;

    public PermissionResult(String[] granted, String[] denied) {
        this.granted = granted;
        this.denied = denied;
    }
}
