/*
 * Turns touches into shutter events for a CaptureListener. A down posts a runnable after the
 * system long-press timeout; lifting before it runs is a tap and calls onCapture. If it runs while
 * still pressed and audio is allowed, recording starts, and the release reports its length. While
 * recording, vertical drags are reported as zoom fractions, and the inner circle turns red.
 */
package com.common.android.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The shutter: a tap takes a photo; holding it records a video (once the microphone may be used)
 * until it is let go.
 */
public class CaptureButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CaptureListener listener;
    private boolean pressed;
    private boolean recording;
    private long recordStart;
    private float downY;

    /**
     * Acts only if the finger is still down. Without audio permission it clears pressed and asks
     * for the permission, so the later release counts as neither a tap nor the end of a recording.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (!pressed || listener == null) {
                return;
            }
            if (!listener.hasAudioPermission()) {
                pressed = false;
                listener.requestAudioPermission();
                return;
            }
            recording = true;
            recordStart = SystemClock.uptimeMillis();
            listener.onRecordStart();
            invalidate();
        }
    };

    public CaptureButton(Context context) {
        this(context, null);
    }

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaptureListener(CaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downY = event.getY();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording && listener != null && getHeight() > 0) {
                    // An upward drag gives a positive fraction: on a 200 px high button, moving
                    // from y 150 to y 50 reports 0.5. Dragging below the starting point gives
                    // negative values.
                    listener.onScale((downY - event.getY()) / getHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending runnable first keeps a recording from starting after the
                // finger is up.
                removeCallbacks(longPress);
                // A cancel is never a tap. Nor is a release after recording began, or after the
                // permission request cleared pressed.
                boolean tap = pressed && !recording && event.getActionMasked() == MotionEvent.ACTION_UP;
                pressed = false;
                if (recording) {
                    recording = false;
                    invalidate();
                    if (listener != null) {
                        listener.onRecordEnd(SystemClock.uptimeMillis() - recordStart);
                    }
                } else if (tap && listener != null) {
                    listener.onCapture();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(recording ? Color.RED : Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
    }
}
