/*
 * Builds on the platform CountDownTimer, which calls onTick at each interval and onFinish at the
 * end; the text view shows the whole seconds left, rounded up.
 */
package com.common.android.camera.helper;

import android.widget.TextView;

/** Self-timer of the camera: shows the seconds left in a text view, then reports the end. */
public class CountDownTimer extends android.os.CountDownTimer {
    private final TextView view;
    private final CountDownFinishListener listener;

    public interface CountDownFinishListener {
        void onFinish();
    }

    public CountDownTimer(long millisInFuture, long countDownInterval, TextView view, CountDownFinishListener listener) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.listener = listener;
        // Adding 999 rounds up: 3000 ms shows 3, 2001 ms shows 3 and 1 ms shows 1. The starting
        // number appears here, before the timer is started.
        view.setText(String.valueOf((millisInFuture + 999) / 1000));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
