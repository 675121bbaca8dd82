/*
 * Draws the picture through two matrices: baseMatrix fits the drawable to the view, and userMatrix
 * holds every gesture on top of it. applyMatrix joins them after each change. The scale field
 * tracks the zoom of userMatrix alone, so drags and turns leave it alone. It drives the clamps,
 * the double tap, the spring-back and whether the parent may intercept touches. fit runs again on
 * a new drawable or size, but only once initZoom has been called.
 */
package com.ralromex.selfie.beautycamera.tool.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the zoom viewer: after initZoom the picture is fitted by the scale type set before
 * (CENTER_INSIDE or a fit), then pinched to zoom, dragged, turned with two fingers
 * (RotationGestureDetector) and double-tapped between its fitted size and twice that; a long press
 * is the view's long click. Zooming out
 * below the fitted size springs back on release. applyZoom starts the picture from a saved
 * ZoomSnapshot's scale and turn about its pivot and animates it to the fitted state.
 */
public class PhotoView extends ImageView implements RotationListener {

    private static final float MAX_SCALE = 4f;

    /**
     * False until initZoom, so touches go to ImageView and fit does nothing.
     */
    private boolean zoomEnabled = false;
    private ScaleType fitType = ScaleType.FIT_CENTER;
    /**
     * The fit in view pixels, and the gestures applied after it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotationGestureDetector rotationDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initZoom() {
        // Only the first call reads the scale type, since later calls would see MATRIX.
        if (!zoomEnabled) {
            fitType = getScaleType();
        }
        zoomEnabled = true;
        super.setScaleType(ScaleType.MATRIX);
        // The detectors are made once; later calls only refit.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Keeps scale within 0.5 to MAX_SCALE: at scale 3 a factor of 2 is cut to 4/3,
                    // giving 4; at scale 0.6 a factor of 0.5 becomes 0.833, giving 0.5.
                    float factor = Math.max(0.5f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                    scale *= factor;
                    userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    return true;
                }
            });
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    // The detector's distance is the old position minus the new, so it is negated
                    // to follow the finger.
                    userMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    performLongClick();
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Drops any drag and turn; only an exact scale of 1 zooms to 2x about the tap,
                    // and any other scale returns to fitted.
                    userMatrix.reset();
                    if (scale == 1f) {
                        userMatrix.postScale(2f, 2f, e.getX(), e.getY());
                        scale = 2f;
                    } else {
                        scale = 1f;
                    }
                    applyMatrix();
                    return true;
                }
            });
            rotationDetector = new RotationGestureDetector(this);
        }
        fit();
    }

    /** Animates from the snapshot's scale and turn to the fitted picture; null leaves it fitted. */
    public void applyZoom(final ZoomSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        // t runs from 1 to 0: snapshot scale 3 and turn 90 give s 2 and 45 degrees at t 0.5, and
        // the identity at t 0.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float s = 1f + (snapshot.scale - 1f) * t;
                // setScale replaces userMatrix on each frame, so gestures made during the
                // animation are overwritten.
                userMatrix.setScale(s, s, snapshot.pivot.x, snapshot.pivot.y);
                userMatrix.postRotate(snapshot.rotation * t, snapshot.pivot.x, snapshot.pivot.y);
                scale = s;
                applyMatrix();
            }
        });
        animator.start();
    }

    @Override
    public void onRotate(float deltaAngle, float px, float py) {
        userMatrix.postRotate(deltaAngle, px, py);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // Every event reaches the scale and rotation detectors; scrolling is skipped during a
        // pinch so its movement is not also taken as a drag.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouch(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // A zoomed picture keeps the drag; a fitted one lets the pager swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        int action = event.getActionMasked();
        // At a scale of exactly 1, a release also undoes a drag or turn.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scale <= 1f) {
            scale = 1f;
            userMatrix.reset();
            applyMatrix();
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // ColorDrawable and similar report an intrinsic size of -1, which would give a negative
        // scale.
        if (!zoomEnabled || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // A 2000x1000 picture in a 1000x1000 view gives s 0.5, drawn 1000x500 and moved down 250;
        // CENTER_INSIDE caps s at 1, so small pictures stay at their own size.
        float s = Math.min(getWidth() / dw, getHeight() / dh);
        if (fitType == ScaleType.CENTER_INSIDE) {
            s = Math.min(1f, s);
        }
        baseMatrix.setScale(s, s);
        baseMatrix.postTranslate((getWidth() - dw * s) / 2f, (getHeight() - dh * s) / 2f);
        applyMatrix();
    }

    private void applyMatrix() {
        // The base comes first and the user matrix after it, so gestures act in view pixels on the
        // fitted picture.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(userMatrix);
        setImageMatrix(m);
    }
}
