/*
 * A transparent view whose only drawing is done by its ZoomHelper. setZoomHelper links the two
 * both ways: the helper can invalidate this view when its display changes, and each draw hands the
 * helper this view's size.
 */
package com.common.android.camera.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** A full-screen layer over the preview that draws the zoom helper's indicator. */
public class RenderOverlay extends View {
    private ZoomHelper zoomHelper;

    public RenderOverlay(Context context) {
        this(context, null);
    }

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setZoomHelper(ZoomHelper zoomHelper) {
        this.zoomHelper = zoomHelper;
        zoomHelper.setOverlay(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zoomHelper != null) {
            zoomHelper.draw(canvas, getWidth(), getHeight());
        }
    }
}
