package com.ralromex.selfie.beautycamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.xw.repo.BubbleSeekBar;
import com.xw.repo.BubbleUtils;

/**
 * Subclass of BubbleSeekBar that replaces its track drawing, bubble showing and bubble positioning
 * with versions tuned for this app's beauty controls.
 */
public class BeautySeekBar extends BubbleSeekBar {
    public BeautySeekBar(Context context) {
        super(context);
    }

    public BeautySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawTrack(Canvas canvas) { //画线
        float left = (float) getPaddingLeft();
        float right = (float) (getMeasuredWidth() - getPaddingRight());
        // 这里是画Track的左坐标，y 坐标, 右坐标
        float y = getPaddingTop() + this.thumbRadiusOnDragging;
        float dy;
        String text;
        float dx;
        if (this.showSectionText) {
            paint.setColor(this.sectionTextColor);
            paint.setTextSize(this.sectionTextSize);
            paint.getTextBounds("0123456789", 0, "0123456789".length(), textBounds);
            // At sectionTextPosition 0 the end texts sit at the track's ends and the track is
            // shortened by each text's width plus textGap, so the line never overlaps the labels.
            if (this.sectionTextPosition == 0) {
                dy = (textBounds.height() / 2.0f) + y;
                text = this.sectionTexts.get(0);
                paint.getTextBounds(text, 0, text.length(), this.textBounds);
                canvas.drawText(text, (this.textBounds.width() / 2.0f) + left, dy, this.paint);
                dx = (this.textBounds.width() + this.textGap) + left;
                text = this.sectionTexts.get(this.sectionCount);
                paint.getTextBounds(text, 0, text.length(), this.textBounds);
                canvas.drawText(text, right - (this.textBounds.width() + 0.5f) / 2.0f, dy, this.paint);
                right -= this.textBounds.width() + this.textGap;
                left = dx;
            } else if (this.sectionTextPosition >= 1) {
                dy = y + this.thumbRadiusOnDragging + this.textGap;
                text = this.sectionTexts.get(0);
                paint.getTextBounds(text, 0, text.length(), this.textBounds);
                dy += this.textBounds.height();
                left = this.trackLeft;
                if (this.sectionTextPosition == 1) {
                    canvas.drawText(text, left, dy, this.paint);
                }
                text = this.sectionTexts.get(this.sectionCount);
                paint.getTextBounds(text, 0, text.length(), this.textBounds);
                right = this.trackRight;
                if (this.sectionTextPosition == 1) {
                    canvas.drawText(text, right, dy, this.paint);
                }
            }
        } else if (this.showThumbText && this.sectionTextPosition == -1) {
            left = this.trackLeft;
            right = this.trackRight;
        }
        // Inset by thumbRadiusOnDragging on both sides unless the ends were already set from
        // trackLeft and trackRight, keeping the thumb radius inside the drawable width.
        if (!((this.showSectionText || this.showThumbText) && this.sectionTextPosition != 0)) {
            left += this.thumbRadiusOnDragging;
            right -= this.thumbRadiusOnDragging;
        }
        boolean drawMarkText = this.showSectionText && this.sectionTextPosition == 2;
        if (drawMarkText || this.showSectionMark) {
            this.paint.setTextSize(this.sectionTextSize);
            paint.getTextBounds("0123456789", 0, "0123456789".length(), this.textBounds);
            dy = y + this.thumbRadiusOnDragging + this.textGap + this.textBounds.height();
            // Mark radius is half of thumbRadiusOnDragging less two converted units, so marks
            // stay smaller than the thumb.
            float markRadius = (this.thumbRadiusOnDragging - BubbleUtils.dp2px(2)) / 2.0f;
            // x position of the current progress, used to color the marks
            float progressX;
            // With rtl the bar fills from the right, so progress is measured back from trackRight
            // and the mark colours swap relative to the normal direction.
            if (this.rtl) {
                progressX = this.trackRight - ((this.trackLength / this.valueSpan) * Math.abs(this.progress - this.min));
            } else {
                progressX = this.trackLeft + ((this.trackLength / this.valueSpan) * Math.abs(this.progress - this.min));
            }
            int markColor;
            for (int section = 0; section <= this.sectionCount; section++) {
                dx = section * this.sectionLength;
                float markX;
                if (this.rtl) {
                    markX = left + dx;
                    // Marks past the progress position take one colour and those before it the
                    // other, so the marks follow the filled part of the track.
                    if (markX > progressX) {
                        markColor = this.secondTrackColor;
                    } else {
                        markColor = this.trackColor;
                    }
                    this.paint.setColor(markColor);
                } else {
                    markX = left + dx;
                    if (markX > progressX) {
                        markColor = this.trackColor;
                    } else {
                        markColor = this.secondTrackColor;
                    }
                    this.paint.setColor(markColor);
                }
                canvas.drawCircle(markX, y, markRadius, this.paint);
                if (drawMarkText) {
                    this.paint.setColor(this.sectionTextColor);
                    // Only marks with a stored text get a label; missing entries in sectionTexts are
                    // skipped.
                    if (this.sectionTexts.get(section, null) != null) {
                        canvas.drawText(this.sectionTexts.get(section), markX, dy, this.paint);
                    }
                }
            }
        }
        // Skip recomputing thumbCenterX while dragging unless keepThumbAtValue is set, so the
        // thumb follows the touch instead of snapping to the value.
        if (!this.dragging || this.keepThumbAtValue) {
            if (this.rtl) {
                // trackLength / valueSpan turns a value span into pixels; with trackLength 300,
                // valueSpan 100 and progress - min of 25 the thumb sits 75 px from the start.
                this.thumbCenterX = right - ((this.trackLength / this.valueSpan) * (this.progress - this.min));
            } else {
                this.thumbCenterX = left + ((this.trackLength / this.valueSpan) * (this.progress - this.min));
            }
        }
        if (this.showThumbText && !this.dragging && this.thumbAtRest) {
            this.paint.setColor(this.thumbTextColor);
            this.paint.setTextSize(this.thumbTextSize);
            this.paint.getTextBounds("0123456789", 0, "0123456789".length(), this.textBounds);
            float thumbTextY = y + this.thumbRadiusOnDragging + this.textGap + this.textBounds.height();
            // The float value is shown when floatThumbText is set, or when floatType is set,
            // sectionTextPosition == 1 and the value lies strictly between the two ends.
            if (this.floatThumbText || (this.floatType && this.sectionTextPosition == 1 && this.progress != this.min && this.progress != this.max)) {
                canvas.drawText(String.valueOf(getProgressFloat()), this.thumbCenterX, thumbTextY, this.paint);
            } else {
                canvas.drawText(String.valueOf(getProgress()), this.thumbCenterX, thumbTextY, this.paint);
            }
        }
        this.paint.setColor(this.secondTrackColor);
        this.paint.setStrokeWidth(this.secondTrackSize);
        if (this.rtl) {
            canvas.drawLine(right, y, this.thumbCenterX, y, this.paint);
        } else {
            canvas.drawLine(left, y, this.thumbCenterX, y, this.paint);
        }
        this.paint.setColor(this.trackColor);
        this.paint.setStrokeWidth(this.trackSize);
        if (this.rtl) {
            canvas.drawLine(this.thumbCenterX, y, left, y, this.paint);
        } else {
            canvas.drawLine(this.thumbCenterX, y, right, y, this.paint);
        }
        // Thumb is drawn twice: a white filled disc, then an outline of thumbColor at the same
        // radius.
        this.paint.setStrokeWidth(6.0f);
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(this.thumbCenterX, y, this.thumbRadius, this.paint);
        this.paint.setColor(this.thumbColor);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(this.thumbCenterX, y, this.thumbRadius, this.paint);
    }

    @Override
    protected void showBubble() {
        if (this.bubbleView != null) {
            if (this.bubbleView.getParent() == null) {
                this.bubbleLayoutParams.x = (int) (0.5f + this.bubbleX);
                this.bubbleLayoutParams.y = (int) (0.5f + this.bubbleY);
                this.bubbleView.setAlpha(0.0f);
                this.bubbleView.setVisibility(VISIBLE);
                // With showBubbleAtOnce the fade-in takes zero time; the view is added to the
                // window when the animation starts so it appears faded from alpha 0.
                this.bubbleView.animate().alpha(1.0f).setDuration(this.showBubbleAtOnce ? 0 : this.bubbleFadeDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        BeautySeekBar.this.windowManager.addView(BeautySeekBar.this.bubbleView, BeautySeekBar.this.bubbleLayoutParams);
                    }
                }).start();
                this.bubbleView.setProgressText(this.floatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
            }
        }
    }

    @Override
    protected void locatePositionOnScreen() {
        getLocationOnScreen(this.screenLocation);
        if (this.rtl) {
            this.bubbleStartX = this.screenLocation[0] + this.trackRight - this.bubbleView.getMeasuredWidth() / 2.0f;
        } else {
            this.bubbleStartX = this.screenLocation[0] + this.trackLeft - this.bubbleView.getMeasuredWidth() / 2.0f;
        }
        this.bubbleX = calculateCenterRawXofBubbleView();
        this.bubbleY = (float) this.screenLocation[1] - this.bubbleView.getMeasuredHeight();
        this.bubbleY -= (float) BubbleUtils.dp2px(24);
        // Vertical offset: six dp lower on MIUI, eighteen dp higher elsewhere, after a base lift
        // of twenty-four.
        if (BubbleUtils.isMIUI()) {
            this.bubbleY += (float) BubbleUtils.dp2px(6);
        } else {
            this.bubbleY -= (float) BubbleUtils.dp2px(18);
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // In a full-screen window the status bar height is added back to the bubble's y.
            if (window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                Resources resources = Resources.getSystem();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                Log.e("rqy", "locatePositionOnScreen--status_bar_height=" + identifier);
                this.bubbleY += resources.getDimensionPixelSize(identifier);
            }
        }
    }
}
