/*
 * Holds its own copy of four rectangles and a pivot, plus scale, rotation and scale type. Because
 * the constructor copies values with set, later changes to the caller's objects do not alter the
 * snapshot.
 */
package com.ralromex.selfie.beautycamera.tool.zoom;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ZoomSnapshot {
    RectF baseRect = new RectF();
    RectF imageRect = new RectF();
    RectF viewRect = new RectF();
    RectF cropRect = new RectF();
    PointF pivot = new PointF();
    ImageView.ScaleType scaleType;

    float rotation;

    float scale;

    /**
     * None of the rectangle or pivot arguments may be null, since set reads each of their fields.
     */
    public ZoomSnapshot(RectF baseRect, RectF imageRect, RectF viewRect, RectF cropRect,
                        PointF pivot, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.baseRect.set(baseRect);
        this.imageRect.set(imageRect);
        this.viewRect.set(viewRect);

        this.scale = scale;
        this.scaleType = scaleType;

        this.rotation = rotation;

        this.cropRect.set(cropRect);
        this.pivot.set(pivot);
    }
}
