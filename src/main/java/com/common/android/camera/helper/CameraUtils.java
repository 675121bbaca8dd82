package com.common.android.camera.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;

import java.util.List;

/** Camera helpers of the camera screen: media store notice, GPS parameters, preview size, orientation. */
public class CameraUtils {
    private static final double ASPECT_TOLERANCE = 0.05;
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** Tells observers of the media store (galleries) that the saved item at uri is there. */
    public static void updateMediaStore(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    /** Puts the location into the JPEG's GPS parameters, or clears them when there is none. */
    public static void applyLocation(Camera.Parameters parameters, Location location) {
        parameters.removeGpsData();
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude == 0 && longitude == 0) {
            return;
        }
        parameters.setGpsLatitude(latitude);
        parameters.setGpsLongitude(longitude);
        parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
        parameters.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
        if (location.getTime() != 0) {
            // The camera takes seconds since the epoch.
            parameters.setGpsTimestamp(location.getTime() / 1000);
        }
    }

    /**
     * The preview size whose aspect ratio matches targetRatio and whose height is nearest the
     * screen's shorter side; when no size matches the ratio, the nearest height of all.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimal;
    }

    /**
     * Snaps a device orientation (0..359) to 0, 90, 180 or 270. The last snapped value stays until
     * the device turns 50 degrees away from it, so that it does not flicker at the boundaries.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
