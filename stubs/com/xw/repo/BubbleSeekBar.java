/*
 * Stand-in for the seek bar library's BubbleSeekBar (com.xw.repo), which no registry serves: a
 * horizontal seek bar between a minimum and a maximum whose value follows the finger, shown in a
 * bubble above the thumb while dragging, with the protected members that view/BeautySeekBar
 * draws and places the bubble with: the library's showBubble, locatePositionOnScreen and
 * calculateCenterRawXofBubbleView, drawTrack (named by what it does) and the fields, each
 * described where it is declared. Only the members that the app calls or reaches.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class BubbleSeekBar extends View {
    /** Minimum, maximum and progress. */
    protected float a = 0, b_3 = 100, c;
    /** The bubble and the thumb text show the value with a fraction. */
    protected boolean d, y;
    /** Widths of the track right of the thumb (e) and left of it (f); thumb radius (g). */
    protected int e, f, g;
    /** Half the height of the track area. */
    protected float h;
    /** Colours of the track right of the thumb (k), left of it (l) and of the thumb outline (m). */
    protected int k = Color.LTGRAY, l = 0xFFFF6F91, m = 0xFFFF6F91;
    /** Number of sections between the ends. */
    protected int n = 10;
    /** Show section marks (o), section texts (q) and their size (r), colour (s) and place (t). */
    protected boolean o, q;
    protected float r;
    protected int s = Color.GRAY, t = -1;
    /** Show the value under the thumb (v), its size (w) and colour (x). */
    protected boolean v;
    protected int w, x = Color.GRAY;
    /** The bubble appears at once rather than fading in (z), or fades in for C ms. */
    protected boolean z;
    protected long C = 200;
    /** Keep the thumb at the value while dragging; fill from the right. */
    protected boolean D, G;
    /** Span of values (K), track length (N), thumb x (M), section length in pixels (O). */
    protected float K, N, M, O;
    /** The finger holds the thumb. */
    protected boolean P;
    /** Gap between the track and its texts. */
    protected int Q;
    /** Section texts by section index. */
    protected SparseArray<String> S = new SparseArray<>();
    /** Track start and end. */
    protected float W, aa;
    protected Paint ab = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect ac = new Rect();
    protected WindowManager ad;
    protected BubbleView ae;
    /** Bubble's x at the track start, and its current x and y on screen. */
    protected float ag, ai, ah;
    protected WindowManager.LayoutParams aj = new WindowManager.LayoutParams();
    protected int[] ak = new int[2];
    /** The thumb has come to rest. */
    protected boolean al = true;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        e = BubbleUtils.dp2px(2);
        f = BubbleUtils.dp2px(3);
        g = BubbleUtils.dp2px(8);
        h = BubbleUtils.dp2px(12);
        r = BubbleUtils.dp2px(12);
        w = BubbleUtils.dp2px(12);
        Q = BubbleUtils.dp2px(2);
        K = b_3 - a;
        ad = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ae = new BubbleView(context);
        aj.gravity = Gravity.START | Gravity.TOP;
        aj.width = WindowManager.LayoutParams.WRAP_CONTENT;
        aj.height = WindowManager.LayoutParams.WRAP_CONTENT;
        aj.format = PixelFormat.TRANSLUCENT;
        aj.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        aj.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    public int getProgress() {
        return Math.round(c);
    }

    public float getProgressFloat() {
        return Math.round(c * 10) / 10f;
    }

    public void setProgress(float progress) {
        c = Math.max(a, Math.min(b_3, progress));
        invalidate();
        if (listener != null) {
            listener.getProgressOnFinally(this, getProgress(), getProgressFloat());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * h) + getPaddingTop() + getPaddingBottom() + (v || q ? Q + w : 0);
        setMeasuredDimension(resolveSize(BubbleUtils.dp2px(180), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        W = getPaddingLeft() + h;
        aa = width - getPaddingRight() - h;
        N = aa - W;
        O = N / n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
    }

    /** Draws the track and the thumb. */
    protected void drawTrack(Canvas canvas) {
        float y = getPaddingTop() + h;
        M = G ? aa - N / K * (c - a) : W + N / K * (c - a);
        ab.setColor(l);
        ab.setStrokeWidth(f);
        canvas.drawLine(G ? aa : W, y, M, y, ab);
        ab.setColor(k);
        ab.setStrokeWidth(e);
        canvas.drawLine(M, y, G ? W : aa, y, ab);
        ab.setColor(m);
        if (o) {
            for (int i = 0; i <= n; i++) {
                canvas.drawCircle(W + O * i, y, f, ab);
            }
        }
        canvas.drawCircle(M, y, P ? g * 1.5f : g, ab);
    }

    /** Shows the bubble at its place. */
    protected void showBubble() {
        if (ae.getParent() == null) {
            aj.x = (int) (ai + 0.5f);
            aj.y = (int) (ah + 0.5f);
            ad.addView(ae, aj);
        }
        ae.setProgressText(y ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
    }

    /** Works out where the bubble goes on screen: above the thumb. */
    protected void locatePositionOnScreen() {
        getLocationOnScreen(ak);
        ag = ak[0] + W - ae.getMeasuredWidth() / 2f;
        ai = calculateCenterRawXofBubbleView();
        ah = ak[1] - ae.getMeasuredHeight() - BubbleUtils.dp2px(24);
    }

    /** The bubble's x on screen for the thumb's place. */
    protected float calculateCenterRawXofBubbleView() {
        return G ? ag - (M - W) : ag + (M - W);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                P = true;
                al = false;
                follow(event.getX());
                aj.token = getWindowToken();
                ae.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                locatePositionOnScreen();
                showBubble();
                break;
            case MotionEvent.ACTION_MOVE:
                follow(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                follow(event.getX());
                P = false;
                al = true;
                if (ae.getParent() != null) {
                    ad.removeViewImmediate(ae);
                }
                invalidate();
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void follow(float touchX) {
        float x = Math.max(W, Math.min(aa, touchX));
        float progress = a + K * (G ? aa - x : x - W) / N;
        if (progress == c) {
            return;
        }
        c = progress;
        M = x;
        if (ae.getParent() != null) {
            ai = calculateCenterRawXofBubbleView();
            aj.x = (int) (ai + 0.5f);
            ad.updateViewLayout(ae, aj);
            ae.setProgressText(y ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat());
        }
    }

    /**
     * Told of every change of the bar's progress (onProgressChanged), of the progress when the
     * finger lets go (getProgressOnActionUp) and when the progress is set from code
     * (getProgressOnFinally).
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    /** The listener with every method empty, for callers that want only some of them. */
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }

    /** The bubble: a round label with the value. */
    public static class BubbleView extends TextView {
        public BubbleView(Context context) {
            super(context);
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            int size = BubbleUtils.dp2px(40);
            setMinWidth(size);
            setMinHeight(size);
            setBackgroundColor(0xFFFF6F91);
        }

        public void setProgressText(String text) {
            setText(text);
        }
    }
}
