/*
 * Takes each touch event from the activity's dispatch. At ACTION_DOWN it decides once whether the
 * gesture starts on an excluded view; if so, the whole gesture goes to the normal dispatch.
 * Otherwise events feed the scale detector. Once a pinch or a second pointer appears, the views
 * below get one cancel, and only the scale detector sees the rest of the gesture. Until then,
 * events also go to the gesture detector (taps, flings) and to the normal dispatch.
 */
package com.common.android.camera.zoom;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.common.android.camera.activity.CameraActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the camera screen's touches: those that start on an excluded view (the bars, the open
 * panels, the zoom seek bar) go to the views as usual; on the preview, a pinch zooms (ZoomHelper),
 * a tap is reported for focus and a fling as a swipe, and the views below still get the touch.
 */
public class ZoomController {
    public static final int DIR_UP = 0;
    public static final int DIR_DOWN = 1;
    public static final int DIR_LEFT = 2;
    public static final int DIR_RIGHT = 3;

    public interface ZoomControllerListener {
        void onSingleTap(View v, int x, int y);
    }

    public interface ZoomTouchListener {
        void onSwipe(int direction);
    }

    private final CameraActivity activity;
    private final ZoomControllerListener tapListener;
    private final ZoomTouchListener swipeListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The fixed list can only grow. The other list can shrink through removeExcludedView and never
     * holds the same view twice.
     */
    private final List<View> fixedExcludedViews = new ArrayList<>();
    private final List<View> excludedViews = new ArrayList<>();
    private RenderOverlay renderOverlay;
    private boolean forwarding;
    private boolean zooming;

    public ZoomController(CameraActivity activity, ZoomControllerListener tapListener, ZoomHelper zoomHelper, ZoomTouchListener swipeListener) {
        this.activity = activity;
        this.tapListener = tapListener;
        this.swipeListener = swipeListener;
        scaleDetector = new ScaleGestureDetector(activity, zoomHelper);
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap is reported against the render overlay, which stays null until
                // setRenderOverlay is called.
                ZoomController.this.tapListener.onSingleTap(renderOverlay, (int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger axis wins: dx 120, dy -40 gives DIR_RIGHT; dx 30, dy -90 gives
                // DIR_UP. Equal magnitudes fall to the vertical branch.
                int direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? DIR_RIGHT : DIR_LEFT) : (dy > 0 ? DIR_DOWN : DIR_UP);
                ZoomController.this.swipeListener.onSwipe(direction);
                return true;
            }
        });
    }

    public void setRenderOverlay(RenderOverlay renderOverlay) {
        this.renderOverlay = renderOverlay;
    }

    public void addFixedExcludedView(View view) {
        if (view != null) {
            fixedExcludedViews.add(view);
        }
    }

    public void addExcludedView(View view) {
        if (view != null && !excludedViews.contains(view)) {
            excludedViews.add(view);
        }
    }

    public void removeExcludedView(View view) {
        excludedViews.remove(view);
    }

    public void setZoomSeekBar(View zoomSeekBar) {
        addFixedExcludedView(zoomSeekBar);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Routing is fixed at the down, so a finger that later moves onto or off an excluded
            // view keeps it until the next down.
            forwarding = isInExcludedView(ev, fixedExcludedViews) || isInExcludedView(ev, excludedViews);
            zooming = false;
        }
        if (forwarding) {
            return activity.dispatchTouchEventSuper(ev);
        }
        scaleDetector.onTouchEvent(ev);
        // zooming stays true until the next ACTION_DOWN, so the cancel goes out once per gesture.
        if (!zooming && (scaleDetector.isInProgress() || ev.getPointerCount() > 1)) {
            // A pinch takes the touch from the views below.
            zooming = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            activity.dispatchTouchEventSuper(cancel);
            cancel.recycle();
        }
        if (!zooming) {
            gestureDetector.onTouchEvent(ev);
            activity.dispatchTouchEventSuper(ev);
        }
        return true;
    }

    private static boolean isInExcludedView(MotionEvent ev, List<View> views) {
        int[] location = new int[2];
        Rect rect = new Rect();
        for (View view : views) {
            // Hidden views are skipped, so a view that is not shown does not block the preview
            // under it.
            if (!view.isShown()) {
                continue;
            }
            view.getLocationInWindow(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }
}
