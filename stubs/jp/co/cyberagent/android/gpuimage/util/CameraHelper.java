/*
 * Stand-in for the camera helper of GPUImage's sample app, which no GPUImage release holds: counts
 * and opens the device cameras and tells their facing and how to rotate the preview. Written from
 * its caller (CameraActivity); only the members it uses.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public CameraHelper(Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /** Degrees to rotate the preview by so that it shows upright on the activity's display. */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
