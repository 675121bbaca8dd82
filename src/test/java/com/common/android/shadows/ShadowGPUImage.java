package com.common.android.shadows;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Host-side stand-in for GPUImage's OpenGL rendering, which cannot run on the JVM: "applying" the
 * filter hands back a copy of the input image, and the filter last set is kept for the tests. The
 * camera preview is not drawn: the view gets no renderer, and setting up a camera starts its preview.
 */
@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {
    public static GPUImageFilter lastFilter;
    /** The filter last set on this GPUImage. */
    public GPUImageFilter filter;

    @Implementation
    protected void setGLSurfaceView(GLSurfaceView view) {
    }

    @Implementation
    protected void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
        this.filter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
