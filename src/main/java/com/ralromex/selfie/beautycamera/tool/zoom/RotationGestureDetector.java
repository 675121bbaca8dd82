package com.ralromex.selfie.beautycamera.tool.zoom;

import android.view.MotionEvent;

public class RotationGestureDetector {

    private RotationListener listener;

    private float fX, fY, sX, sY;
    private float currentSlope;
    private float previousSlope;

    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
    }

    /**
     * Only pointers 0 and 1 are tracked; any further fingers are ignored in the slope.
     */
    public void onTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The baseline slope is taken when exactly two pointers are down. When a finger
                // lifts from three or more the pair may change, so the next move only takes a new
                // baseline (its NaN delta fails the check below).
                if (e.getPointerCount() == 2) {
                    previousSlope = calculateSlope(e);
                } else if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    previousSlope = Float.NaN;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    currentSlope = calculateSlope(e);
                    // 计算偏移角度
                    double r1 = Math.toDegrees(Math.atan(currentSlope));
                    double r2 = Math.toDegrees(Math.atan(previousSlope));
                    double deltaAngle = r1 - r2;
                    // atan only covers -90 to 90 degrees, so crossing vertical flips the angle by
                    // nearly 180; deltas above 120 are dropped as that jump rather than a real
                    // turn.
                    if (Math.abs(deltaAngle) <= 120) {
                        listener.onRotate((float) deltaAngle, (sX + fX) / 2.0f,
                                (sY + fY) / 2.0f);
                    }
                    // The baseline advances even when the delta was dropped, so the next move is
                    // measured from the new position.
                    previousSlope = currentSlope;
                }
                break;
        }
    }

    /**
     * Also stores both pointer coordinates in fields, which onTouch then uses for the midpoint.
     */
    private float calculateSlope(MotionEvent event) {
        /**
         * 两个触点的坐标
         */
        fX = event.getX(0);
        fY = event.getY(0);
        sX = event.getX(1);
        sY = event.getY(1);
        // 计算斜率
        return (sY - fY) / (sX - fX);
    }
}
