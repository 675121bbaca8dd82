/*
 * Static helpers that answer permission questions for an Activity or support Fragment: which
 * permissions need a rationale, the grant code of each permission, and which permissions are not
 * granted. The check methods first resolve a Context from the given object. A Context is used as
 * is, and a Fragment yields its activity. They then ask that Context about the current process id
 * and uid. Any other object type throws IllegalArgumentException.
 */
package com.c.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 权限相关工具类
 *
 */

class PermissionUtils {

    /**
     * Needs API 23, where Activity gained shouldShowRequestPermissionRationale. Keeps only the
     * permissions the host flags for a rationale, in input order. The result may be empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static String[] filterRationalePermissions(Object object, String... permissions) {
        List<String> rationalPermissions = new ArrayList<>(1);
        if (object instanceof Activity) {
            for (String permission : permissions) {
                if (((Activity) object).shouldShowRequestPermissionRationale(permission)) {
                    rationalPermissions.add(permission);
                }
            }
        } else if (object instanceof Fragment) {
            for (String permission : permissions) {
                if (((Fragment) object).shouldShowRequestPermissionRationale(permission)) {
                    rationalPermissions.add(permission);
                }
            }
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support.");
        }
        return rationalPermissions.toArray(new String[rationalPermissions.size()]);
    }

    /**
     * The result runs parallel to the input, so grants[i] holds PERMISSION_GRANTED or
     * PERMISSION_DENIED for permissions[i].
     */
    static int[] checkPermissions(Object object, String... permissions) {
        int[] grants = new int[permissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = checkSelfPermission(object, permissions[i]);
        }
        return grants;
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as denied, so an empty array means every
     * permission is granted.
     */
    static String[] getDeniedPermissions(Object object, String... permissions) {
        List<String> deniedList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (checkSelfPermission(object, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList.toArray(new String[deniedList.size()]);
    }

    static int checkSelfPermission(Object object, String permission) {
        Context context;
        if (object instanceof Context) {
            context = (Context) object;
        } else if (object instanceof Fragment) {
            // The fragment must be attached, since getActivity returns null otherwise.
            context = ((Fragment) object).getActivity();
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support to get the context.");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Uses the same Context resolution as checkSelfPermission, for callers that need the Context
     * itself.
     */
    static Context getContext(Object object) {
        Context context;
        if (object instanceof Context) {
            context = (Context) object;
        } else if (object instanceof Fragment) {
            context = ((Fragment) object).getActivity();
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support to get the context.");
        }
        return context;
    }
}
