package com.common.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers for the host: waiting on background work, touches, and the GL version GPUImage checks. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds (work of background threads posts to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(5);
        }
    }

    /** ActivityManager reports OpenGL ES 2.0, so that new GPUImage(context) works. */
    public static void enableGles2() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /** A tap at the view's centre, through the screen's own touch dispatch, then the main looper idles. */
    public static void tap(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger dragged over the view from (x0, y0) to (x1, y1), in the view's coordinates. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Each wordless button (a placeholder) has its word: a shown, untappable text on it or beside it. */
    public static void assertWorded(View... buttons) {
        for (View button : buttons) {
            int near = Math.round(5 * button.getResources().getDisplayMetrics().density);
            Rect area = new Rect(button.getLeft() - near, button.getTop() - near, button.getRight() + near, button.getBottom() + near);
            ViewGroup parent = (ViewGroup) button.getParent();
            boolean worded = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View label = parent.getChildAt(i);
                worded |= label instanceof TextView && !label.isClickable() && label.isShown() && ((TextView) label).length() > 0
                        && Rect.intersects(area, new Rect(label.getLeft(), label.getTop(), label.getRight(), label.getBottom()));
            }
            assertTrue(button.getResources().getResourceEntryName(button.getId()) + " has no word", worded);
        }
    }
}
