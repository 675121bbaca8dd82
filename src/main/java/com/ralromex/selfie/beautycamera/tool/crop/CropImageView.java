package com.ralromex.selfie.beautycamera.tool.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted and centred with a crop window over it. In free mode the window's edges
 * and corners move on their own; after setAspectRatio the window keeps that ratio. Dragging inside
 * the window moves it, and it never leaves the picture.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    /** Where the picture is drawn, and the crop window, both in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    /** Width over height of the window, 0 in free mode. */
    private float ratio;
    private final float minSize;
    private final float touchSlop;
    /** Which sides the finger moves: left, top, right, bottom; all four to move the window. */
    private boolean moveL, moveT, moveR, moveB;
    private float lastX, lastY;
    private final Paint shade = new Paint();
    private final Paint frame = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minSize = 40 * density;
        touchSlop = 24 * density;
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void setFreeAspectRatio() {
        ratio = 0;
        resetWindow();
    }

    /** Locks the window to x:y and makes it the largest centred window of that ratio. */
    public void setAspectRatio(int x, int y) {
        ratio = (float) x / y;
        resetWindow();
    }

    private void resetWindow() {
        float w = imageRect.width();
        float h = imageRect.height();
        if (ratio != 0) {
            h = Math.min(h, w / ratio);
            w = h * ratio;
        }
        window.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min(1f * getWidth() / bitmap.getWidth(), 1f * getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        resetWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveL = Math.abs(x - window.left) < touchSlop;
                moveR = !moveL && Math.abs(x - window.right) < touchSlop;
                moveT = Math.abs(y - window.top) < touchSlop;
                moveB = !moveT && Math.abs(y - window.bottom) < touchSlop;
                if (!(moveL || moveR || moveT || moveB)) {
                    if (!window.contains(x, y)) {
                        return false;
                    }
                    moveL = moveT = moveR = moveB = true;
                } else if (ratio != 0 && !((moveL || moveR) && (moveT || moveB))) {
                    // with a fixed ratio only the corners resize
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void drag(float dx, float dy) {
        if (moveL && moveT && moveR && moveB) {
            dx = Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right));
            dy = Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom));
            window.offset(dx, dy);
        } else {
            RectF r = new RectF(window);
            if (moveL) r.left = Math.max(imageRect.left, Math.min(r.left + dx, r.right - minSize));
            if (moveR) r.right = Math.min(imageRect.right, Math.max(r.right + dx, r.left + minSize));
            if (moveT) r.top = Math.max(imageRect.top, Math.min(r.top + dy, r.bottom - minSize));
            if (moveB) r.bottom = Math.min(imageRect.bottom, Math.max(r.bottom + dy, r.top + minSize));
            if (ratio != 0) {
                // the width leads; the height follows it, and the width shrinks back if the
                // height runs out of the picture
                float h = r.width() / ratio;
                float maxH = moveT ? window.bottom - imageRect.top : imageRect.bottom - window.top;
                if (h > maxH) {
                    h = maxH;
                    float w = h * ratio;
                    if (moveL) r.left = r.right - w; else r.right = r.left + w;
                }
                if (moveT) r.top = r.bottom - h; else r.bottom = r.top + h;
            }
            window.set(r);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, shade);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, shade);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, shade);
        canvas.drawRect(window, frame);
    }

    /** The picture's own pixels under the window. */
    public Bitmap getCroppedImage() {
        if (imageRect.isEmpty()) {
            return bitmap;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(window.width() * scale)));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(window.height() * scale)));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
