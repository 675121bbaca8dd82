/*
 * Event carrying one Bitmap, the same shape as BitmapEvent.
 */
package com.common.android.event;

import android.graphics.Bitmap;

public class ImageEvent implements Event {
    public Bitmap bitmap;

    public ImageEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
