/*
 * Event carrying one Bitmap in a public, mutable field.
 */
package com.common.android.event;

import android.graphics.Bitmap;

public class BitmapEvent implements Event {
    public Bitmap  bitmap;

    public BitmapEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
