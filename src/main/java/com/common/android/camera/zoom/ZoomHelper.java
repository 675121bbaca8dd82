package com.common.android.camera.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

/**
 * Turns a pinch into camera zoom steps (0..max): spreading the fingers to twice their distance
 * zooms in by the whole range. While a pinch lasts it draws the zoom ratio on the render overlay.
 */
public class ZoomHelper implements ScaleGestureDetector.OnScaleGestureListener {

    public interface ZoomChangeListener {
        void onZoomChanged(int index);

        void onZoomStart();

        void onZoomEnd();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ZoomChangeListener listener;
    private RenderOverlay overlay;
    private int maxZoom;
    private int zoomIndex;
    private float zoomValue;
    private int zoomRatio = 100;
    private int orientation;
    private boolean visible;

    public ZoomHelper(Context context) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48 * context.getResources().getDisplayMetrics().density / 2);
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Sets the current step; with notify true the listener hears of a change. */
    public void setZoom(int index, boolean notify) {
        index = Math.max(0, Math.min(maxZoom, index));
        zoomValue = index;
        if (index != zoomIndex) {
            zoomIndex = index;
            if (notify && listener != null) {
                listener.onZoomChanged(index);
            }
        }
    }

    /** The ratio shown, in hundredths (150 is x1.5). */
    public void setZoomRatio(int ratio) {
        zoomRatio = ratio;
        invalidate();
    }

    public void setZoomChangeListener(ZoomChangeListener listener) {
        this.listener = listener;
    }

    /** The device's rotation (0, 90, 180, 270), so that the ratio is drawn upright. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        visible = true;
        if (listener != null) {
            listener.onZoomStart();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float value = Math.max(0, Math.min(maxZoom, zoomValue + (detector.getScaleFactor() - 1) * maxZoom));
        setZoom(Math.round(value), true);
        zoomValue = value;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        visible = false;
        if (listener != null) {
            listener.onZoomEnd();
        }
        invalidate();
    }

    void draw(Canvas canvas, int width, int height) {
        if (!visible) {
            return;
        }
        canvas.save();
        canvas.rotate(-orientation, width / 2f, height / 2f);
        canvas.drawText("x" + zoomRatio / 100 + "." + zoomRatio / 10 % 10, width / 2f, height / 2f, textPaint);
        canvas.restore();
    }

    private void invalidate() {
        if (overlay != null) {
            overlay.invalidate();
        }
    }
}
