/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: a
 * layer of stickers that are dragged with one finger, scaled and rotated with two fingers or the
 * scale handle, removed with the delete handle, and drawn into a bitmap by createBitmap(). Written
 * from its callers (TieZhiView); only the members they use.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        /**
         * No code in this stub flips a sticker, so onStickerFlipped is never called here. In the
         * library, the flip handle calls it.
         */
        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM_WITH_TWO_FINGER = 2;
    private static final int ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>(4);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final int touchSlop;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    private float downX;
    private float downY;
    private PointF midPoint = new PointF();
    private float oldDistance;
    private float oldRotation;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub passes the attribute set only to View and reads none of the sticker view's own XML
     * attributes. The border is always white, and no handles exist until setIcons is called. The
     * library's StickerView reads its styled attributes and sets up default delete, zoom and flip
     * handles itself.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    /** The handles, one a slot; an empty (null) slot shows none. */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        for (BitmapStickerIcon icon : icons) {
            if (icon != null) {
                this.icons.add(icon);
            }
        }
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** A locked view ignores touches and draws no border or handles. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps each sticker's centre inside the view while it is moved. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    /** Places the sticker in the centre, its longer side half the view's shorter side, and selects it. */
    public StickerView addSticker(@NonNull Sticker sticker) {
        float size = Math.max(sticker.getWidth(), sticker.getHeight());
        float scale = size > 0 && getWidth() > 0 ? Math.min(getWidth(), getHeight()) / 2f / size : 1f;
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    public boolean removeCurrentSticker() {
        Sticker removed = handlingSticker;
        if (removed == null || !stickers.remove(removed)) {
            return false;
        }
        handlingSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        currentIcon = null;
        invalidate();
    }

    /** The placed stickers alone, without border or handles, at the view's size. */
    public Bitmap createBitmap() {
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker == null || locked) {
            return;
        }
        float[] p = handlingSticker.getMappedBoundPoints();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.x = p[icon.getPosition() * 2];
            icon.y = p[icon.getPosition() * 2 + 1];
            icon.draw(canvas, borderPaint);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handlingSticker != null && currentIcon == null
                        && handlingSticker.contains(event.getX(1), event.getY(1))) {
                    mode = ZOOM_WITH_TWO_FINGER;
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM_WITH_TWO_FINGER && handlingSticker != null && listener != null) {
                    listener.onStickerZoomFinished(handlingSticker);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            default:
                mode = NONE;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        mode = DRAG;
        downX = event.getX();
        downY = event.getY();
        currentIcon = null;
        if (handlingSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                if (icon.isTouched(downX, downY)) {
                    currentIcon = icon;
                }
            }
        }
        if (currentIcon != null) {
            mode = ICON;
        } else {
            handlingSticker = null;
            for (int i = stickers.size() - 1; i >= 0 && handlingSticker == null; i--) {
                if (stickers.get(i).contains(downX, downY)) {
                    handlingSticker = stickers.get(i);
                }
            }
        }
        if (handlingSticker != null) {
            downMatrix.set(handlingSticker.getMatrix());
            midPoint = handlingSticker.getMappedCenterPoint();
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
        }
        if (currentIcon != null && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionDown(this, event);
        }
        invalidate();
        return handlingSticker != null;
    }

    private void handleMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        if (mode == DRAG) {
            moveMatrix.set(downMatrix);
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.getMatrix().set(moveMatrix);
            if (constrained) {
                PointF center = handlingSticker.getMappedCenterPoint();
                handlingSticker.getMatrix().postTranslate(
                        Math.max(0, Math.min(center.x, getWidth())) - center.x,
                        Math.max(0, Math.min(center.y, getHeight())) - center.y);
            }
        } else if (mode == ZOOM_WITH_TWO_FINGER && event.getPointerCount() > 1) {
            transform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        } else if (mode == ICON && currentIcon != null && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionMove(this, event);
        }
    }

    private void transform(float newDistance, float newRotation) {
        float scale = oldDistance > 0 ? newDistance / oldDistance : 1f;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
        handlingSticker.getMatrix().set(moveMatrix);
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == ICON && currentIcon != null && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == DRAG && handlingSticker != null && listener != null) {
            boolean moved = Math.abs(event.getX() - downX) >= touchSlop || Math.abs(event.getY() - downY) >= touchSlop;
            if (moved) {
                listener.onStickerDragFinished(handlingSticker);
            } else {
                listener.onStickerClicked(handlingSticker);
                if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    listener.onStickerDoubleTapped(handlingSticker);
                }
                lastClickTime = event.getEventTime();
            }
        }
        mode = NONE;
        currentIcon = null;
        invalidate();
    }

    /** The scale handle's drag: scale and rotate about the sticker's centre as the finger moves. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker != null) {
            transform(distance(midPoint.x, midPoint.y, event.getX(), event.getY()),
                    rotation(midPoint.x, midPoint.y, event.getX(), event.getY()));
        }
    }

    void zoomFinished() {
        if (handlingSticker != null && listener != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }
}
