/*
 * Draws two vertical and two horizontal translucent white lines that split the view into a
 * three-by-three grid, placed from the view's current size on every draw.
 */
package com.common.android.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rule-of-thirds lines over the preview. */
public class CameraGrid extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraGrid(Context context) {
        this(context, null);
    }

    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // i takes 1 and 2, so the lines sit at one and two thirds; on a 900 px wide view the
        // vertical ones fall at x 300 and 600.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
