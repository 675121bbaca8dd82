/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: one
 * placed sticker, its content mapped into the view by a Matrix (move, scale, rotate). Written from
 * its callers (TieZhiView through StickerView).
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /** Corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    public float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
