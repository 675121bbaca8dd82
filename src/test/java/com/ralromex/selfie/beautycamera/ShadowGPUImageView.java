package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Host-side stand-in for GPUImageView's OpenGL surface, which cannot run on the JVM: no GL thread
 * is started, a capture hands back the image set, and the filter and the renders are kept for the
 * tests.
 */
@Implements(value = GPUImageView.class, isInAndroidSdk = false)
public class ShadowGPUImageView extends ShadowViewGroup {
    public Bitmap image;
    public GPUImageFilter filter;
    public int renders;

    @Implementation
    protected void init(android.content.Context context, android.util.AttributeSet attrs) {
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected void requestRender() {
        renders++;
    }

    @Implementation
    protected Bitmap capture() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
