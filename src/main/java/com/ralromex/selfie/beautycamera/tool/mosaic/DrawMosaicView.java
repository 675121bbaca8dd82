package com.ralromex.selfie.beautycamera.tool.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted and centred, and lets the finger paint the mosaic layer over it (MOSAIC)
 * or wipe it off again (ERASER). Strokes are kept in picture pixels in a mask, so the result has
 * the picture's own size.
 */
public class DrawMosaicView extends View {
    private Bitmap base;
    private Bitmap mosaic;
    /** Where the finger has painted mosaic: opaque pixels reveal the mosaic layer. */
    private Bitmap mask;
    /** The mosaic layer cut to the mask, drawn over the picture. */
    private Bitmap layer;
    private boolean painted;
    private MosaicUtil.MosaicType type = MosaicUtil.MosaicType.MOSAIC;
    private final RectF imageRect = new RectF();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Path path = new Path();

    public DrawMosaicView(Context context) {
        this(context, null);
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setColor(Color.BLACK);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** Sets the picture to edit and the board size (the picture's), dropping earlier strokes. */
    public void setBitmap(Bitmap bitmap, int width, int height) {
        base = bitmap;
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        painted = false;
        requestLayout();
        invalidate();
    }

    public void setMosaicType(MosaicUtil.MosaicType type) {
        this.type = type;
    }

    /** The pixelated layer the strokes reveal; the strokes already made stay. */
    public void setMosaicResource(Bitmap mosaic) {
        this.mosaic = mosaic;
        compose();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        if (base == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mask.getWidth(), (float) getHeight() / mask.getHeight());
        float w = mask.getWidth() * scale;
        float h = mask.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // About 30 dp on screen, in picture pixels.
        brush.setStrokeWidth(30 * getResources().getDisplayMetrics().density / scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mask == null || imageRect.isEmpty()) {
            return false;
        }
        float scale = imageRect.width() / mask.getWidth();
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                path.lineTo(x, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return true;
        }
        brush.setXfermode(type == MosaicUtil.MosaicType.ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        new Canvas(mask).drawPath(path, brush);
        painted = true;
        compose();
        return true;
    }

    private void compose() {
        if (layer == null || mosaic == null) {
            return;
        }
        layer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(layer);
        canvas.drawBitmap(mosaic, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (base == null) {
            return;
        }
        if (imageRect.isEmpty()) {
            fitImage();
        }
        canvas.drawBitmap(base, null, imageRect, null);
        canvas.drawBitmap(layer, null, imageRect, null);
    }

    /**
     * The picture with the painted mosaic on top, as a new bitmap; the picture itself when nothing
     * was painted.
     */
    public Bitmap getMosaicBitmap() {
        if (!painted || base == null) {
            return base;
        }
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, null, new RectF(0, 0, result.getWidth(), result.getHeight()), null);
        canvas.drawBitmap(layer, 0, 0, null);
        return result;
    }
}
