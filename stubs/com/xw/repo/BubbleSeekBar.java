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
    protected float min = 0, max = 100, progress;
    /** Show a fraction: always in the thumb text (floatThumbText); in the bubble (floatType). */
    protected boolean floatThumbText, floatType;
    /** Widths of the track right of the thumb and left of it; thumb radius. */
    protected int trackSize, secondTrackSize, thumbRadius;
    /** Radius of the thumb while dragged: half the height of the track area, and the track's inset. */
    protected float thumbRadiusOnDragging;
    /** Colours of the track right of the thumb, left of it and of the thumb outline. */
    protected int trackColor = Color.LTGRAY, secondTrackColor = 0xFFFF6F91, thumbColor = 0xFFFF6F91;
    /** Number of sections between the ends. */
    protected int sectionCount = 10;
    /** Show section marks, section texts and their size, colour and place. */
    protected boolean showSectionMark, showSectionText;
    protected float sectionTextSize;
    protected int sectionTextColor = Color.GRAY, sectionTextPosition = -1;
    /** Show the value under the thumb, its size and colour. */
    protected boolean showThumbText;
    protected int thumbTextSize, thumbTextColor = Color.GRAY;
    /** The bubble appears at once rather than fading in, or fades in for bubbleFadeDuration ms. */
    protected boolean showBubbleAtOnce;
    protected long bubbleFadeDuration = 200;
    /** Keep the thumb at the value while dragging; fill from the right. */
    protected boolean keepThumbAtValue, rtl;
    /** Span of values, track length, thumb x, section length in pixels. */
    protected float valueSpan, trackLength, thumbCenterX, sectionLength;
    /** The finger holds the thumb. */
    protected boolean dragging;
    /** Gap between the track and its texts. */
    protected int textGap;
    /** Section texts by section index. */
    protected SparseArray<String> sectionTexts = new SparseArray<>();
    /** Track start and end. */
    protected float trackLeft, trackRight;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect textBounds = new Rect();
    protected WindowManager windowManager;
    protected BubbleView bubbleView;
    /** Bubble's x at the track start, and its current x and y on screen. */
    protected float bubbleStartX, bubbleX, bubbleY;
    protected WindowManager.LayoutParams bubbleLayoutParams = new WindowManager.LayoutParams();
    protected int[] screenLocation = new int[2];
    /** The thumb has come to rest. */
    protected boolean thumbAtRest = true;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackSize = BubbleUtils.dp2px(2);
        secondTrackSize = BubbleUtils.dp2px(3);
        thumbRadius = BubbleUtils.dp2px(8);
        thumbRadiusOnDragging = BubbleUtils.dp2px(12);
        sectionTextSize = BubbleUtils.dp2px(12);
        thumbTextSize = BubbleUtils.dp2px(12);
        textGap = BubbleUtils.dp2px(2);
        valueSpan = max - min;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        bubbleView = new BubbleView(context);
        bubbleLayoutParams.gravity = Gravity.START | Gravity.TOP;
        bubbleLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        bubbleLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bubbleLayoutParams.format = PixelFormat.TRANSLUCENT;
        bubbleLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        bubbleLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return Math.round(progress * 10) / 10f;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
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
        int height = (int) (2 * thumbRadiusOnDragging) + getPaddingTop() + getPaddingBottom()
                + (showThumbText || showSectionText ? textGap + thumbTextSize : 0);
        setMeasuredDimension(resolveSize(BubbleUtils.dp2px(180), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        trackLeft = getPaddingLeft() + thumbRadiusOnDragging;
        trackRight = width - getPaddingRight() - thumbRadiusOnDragging;
        trackLength = trackRight - trackLeft;
        sectionLength = trackLength / sectionCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
    }

    /** Draws the track and the thumb. */
    protected void drawTrack(Canvas canvas) {
        float y = getPaddingTop() + thumbRadiusOnDragging;
        thumbCenterX = rtl ? trackRight - trackLength / valueSpan * (progress - min)
                : trackLeft + trackLength / valueSpan * (progress - min);
        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(secondTrackSize);
        canvas.drawLine(rtl ? trackRight : trackLeft, y, thumbCenterX, y, paint);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(thumbCenterX, y, rtl ? trackLeft : trackRight, y, paint);
        paint.setColor(thumbColor);
        if (showSectionMark) {
            for (int i = 0; i <= sectionCount; i++) {
                canvas.drawCircle(trackLeft + sectionLength * i, y, secondTrackSize, paint);
            }
        }
        canvas.drawCircle(thumbCenterX, y, dragging ? thumbRadius * 1.5f : thumbRadius, paint);
    }

    /** Shows the bubble at its place. */
    protected void showBubble() {
        if (bubbleView.getParent() == null) {
            bubbleLayoutParams.x = (int) (bubbleX + 0.5f);
            bubbleLayoutParams.y = (int) (bubbleY + 0.5f);
            windowManager.addView(bubbleView, bubbleLayoutParams);
        }
        bubbleView.setProgressText(floatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
    }

    /** Works out where the bubble goes on screen: above the thumb. */
    protected void locatePositionOnScreen() {
        getLocationOnScreen(screenLocation);
        bubbleStartX = screenLocation[0] + trackLeft - bubbleView.getMeasuredWidth() / 2f;
        bubbleX = calculateCenterRawXofBubbleView();
        bubbleY = screenLocation[1] - bubbleView.getMeasuredHeight() - BubbleUtils.dp2px(24);
    }

    /** The bubble's x on screen for the thumb's place. */
    protected float calculateCenterRawXofBubbleView() {
        return rtl ? bubbleStartX - (thumbCenterX - trackLeft) : bubbleStartX + (thumbCenterX - trackLeft);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                thumbAtRest = false;
                follow(event.getX());
                bubbleLayoutParams.token = getWindowToken();
                bubbleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                locatePositionOnScreen();
                showBubble();
                break;
            case MotionEvent.ACTION_MOVE:
                follow(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                follow(event.getX());
                dragging = false;
                thumbAtRest = true;
                if (bubbleView.getParent() != null) {
                    windowManager.removeViewImmediate(bubbleView);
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
        float x = Math.max(trackLeft, Math.min(trackRight, touchX));
        float progress = min + valueSpan * (rtl ? trackRight - x : x - trackLeft) / trackLength;
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        thumbCenterX = x;
        if (bubbleView.getParent() != null) {
            bubbleX = calculateCenterRawXofBubbleView();
            bubbleLayoutParams.x = (int) (bubbleX + 0.5f);
            windowManager.updateViewLayout(bubbleView, bubbleLayoutParams);
            bubbleView.setProgressText(floatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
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
