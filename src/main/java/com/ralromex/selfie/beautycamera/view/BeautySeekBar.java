package com.ralromex.selfie.beautycamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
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
        float y = ((float) getPaddingTop()) + this.h;
        float dy;
        String text2;
        float dx;
        if (this.q) {
            ab.setColor(this.s);
            ab.setTextSize(this.r);
            ab.getTextBounds("0123456789", 0, "0123456789".length(), ac);
            // With t == 0 the end texts sit at the track's ends and the track is shortened by each
            // text's width plus Q, so the line never overlaps the labels.
            if (this.t == 0) {
                dy = (ac.height() / 2.0f) + y;
                text2 = (String) this.S.get(0);
                ab.getTextBounds(text2, 0, text2.length(), this.ac);
                canvas.drawText(text2, (((float) this.ac.width()) / 2.0f) + left, dy, this.ab);
                dx = ((float) (this.ac.width() + this.Q)) + left;
                text2 = (String) this.S.get(this.n);
                ab.getTextBounds(text2, 0, text2.length(), this.ac);
                canvas.drawText(text2, right - (((float) this.ac.width()) + 0.5f) / 2.0f, dy, this.ab);
                right -= (float) (this.ac.width() + this.Q);
                left = dx;
            } else if (this.t >= 1) {
                dy = (y + this.h) + ((float) this.Q);
                text2 = (String) this.S.get(0);
                ab.getTextBounds(text2, 0, text2.length(), this.ac);
                dy += (float) this.ac.height();
                left = this.W;
                if (this.t == 1) {
                    canvas.drawText(text2, left, dy, this.ab);
                }
                text2 = (String) this.S.get(this.n);
                ab.getTextBounds(text2, 0, text2.length(), this.ac);
                right = this.aa;
                if (this.t == 1) {
                    canvas.drawText(text2, right, dy, this.ab);
                }
            }
        } else if (this.v && this.t == -1) {
            left = (float) this.W;
            right = (float) this.aa;
        }
        // Inset by h on both sides unless the ends were already set from W and aa, keeping the
        // thumb radius inside the drawable width.
        if (!((this.q || this.v) && this.t != 0)) {
            left += (float) this.h;
            right -= (float) this.h;
        }
        boolean drawMarkText = this.q && this.t == 2;
        if (drawMarkText || this.o) {
            this.ab.setTextSize(this.r);
            ab.getTextBounds("0123456789", 0, "0123456789".length(), this.ac);
            dy = ((y + this.h) + ((float) this.Q)) + ((float) this.ac.height());
            // Mark radius is half of h less two converted units, so marks stay smaller than the
            // thumb.
            float f2 = (this.h - ((float) BubbleUtils.dp2px(2))) / 2.0f;
            // x position of the current progress, used to color the marks
            float progressX;
            // When G is set the bar fills from the right, so progress is measured back from aa and
            // the mark colours swap relative to the normal direction.
            if (this.G) {
                progressX = this.aa - ((this.N / this.K) * Math.abs(this.c - this.a));
            } else {
                progressX = this.W + ((this.N / this.K) * Math.abs(this.c - this.a));
            }
            int i;
            for (int i3 = 0; i3 <= this.n; i3++) {
                dx = ((float) i3) * this.O;
                float f3;
                if (this.G) {
                    f3 = left + dx;
                    Paint paint = this.ab;
                    // Marks past the progress position take one colour and those before it the
                    // other, so the marks follow the filled part of the track.
                    if (f3 > progressX) {
                        i = this.l;
                    } else {
                        i = this.k;
                    }
                    paint.setColor(i);
                } else {
                    f3 = left + dx;
                    Paint paint2 = this.ab;
                    if (f3 > progressX) {
                        i = this.k;
                    } else {
                        i = this.l;
                    }
                    paint2.setColor(i);
                }
                canvas.drawCircle(f3, y, f2, this.ab);
                if (drawMarkText) {
                    this.ab.setColor(this.s);
                    // Only marks with a stored text get a label; missing entries in S are skipped.
                    if (this.S.get(i3, null) != null) {
                        canvas.drawText((String) this.S.get(i3), f3, dy, this.ab);
                    }
                }
            }
        }
        // Skip recomputing M while dragging unless D is set, so the thumb follows the touch
        // instead of snapping to the value.
        if (!this.P || this.D) {
            if (this.G) {
                // N / K turns a value span into pixels; with N 300, K 100 and c - a of 25 the
                // thumb sits 75 px from the start.
                this.M = right - ((this.N / this.K) * (this.c - this.a));
            } else {
                this.M = left + ((this.N / this.K) * (this.c - this.a));
            }
        }
        if (this.v && !this.P && this.al) {
            this.ab.setColor(this.x);
            this.ab.setTextSize((float) this.w);
            this.ab.getTextBounds("0123456789", 0, "0123456789".length(), this.ac);
            float mi = ((y + this.h) + ((float) this.Q)) + ((float) this.ac.height());
            // The float value is shown when d is set, or when y and t == 1 and the value lies
            // strictly between the two ends.
            if (this.d || (this.y && this.t == 1 && this.c != this.a && this.c != this.b_3)) {
                canvas.drawText(String.valueOf(getProgressFloat()), this.M, mi, this.ab);
            } else {
                canvas.drawText(String.valueOf(getProgress()), this.M, mi, this.ab);
            }
        }
        this.ab.setColor(this.l);
        this.ab.setStrokeWidth((float) this.f);
        if (this.G) {
            canvas.drawLine(right, y, this.M, y, this.ab);
        } else {
            canvas.drawLine(left, y, this.M, y, this.ab);
        }
        this.ab.setColor(this.k);
        this.ab.setStrokeWidth((float) this.e);
        if (this.G) {
            canvas.drawLine(this.M, y, left, y, this.ab);
        } else {
            canvas.drawLine(this.M, y, right, y, this.ab);
        }
        // Thumb is drawn twice: a white filled disc, then an outline of colour m at the same
        // radius.
        this.ab.setStrokeWidth(6.0f);
        this.ab.setColor(-1);
        this.ab.setStyle(Paint.Style.FILL);
        canvas.drawCircle(this.M, y, (float) this.g, this.ab);
        this.ab.setColor(this.m);
        this.ab.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(this.M, y, (float) this.g, this.ab);
    }

    @Override
    protected void showBubble() {
        if (this.ae != null) {
            if (this.ae.getParent() == null) {
                this.aj.x = (int) (0.5f + this.ai);
                this.aj.y = (int) (0.5f + this.ah);
                this.ae.setAlpha(0.0f);
                this.ae.setVisibility(0);
                // With z set the fade-in takes zero time; the view is added to the window when the
                // animation starts so it appears faded from alpha 0.
                this.ae.animate().alpha(1.0f).setDuration(this.z ? 0 : this.C).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        BeautySeekBar.this.ad.addView(BeautySeekBar.this.ae, BeautySeekBar.this.aj);
                    }
                }).start();
                this.ae.setProgressText(this.y ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
            }
        }
    }

    @Override
    protected void locatePositionOnScreen() {
        getLocationOnScreen(this.ak);
        if (this.G) {
            this.ag = (((float) this.ak[0]) + ((float) this.aa)) - (((float) this.ae.getMeasuredWidth()) / 2.0f);
        } else {
            this.ag = (((float) this.ak[0]) + ((float) this.W)) - (((float) this.ae.getMeasuredWidth()) / 2.0f);
        }
        this.ai = calculateCenterRawXofBubbleView();
        this.ah = ((float) this.ak[1]) - ((float) this.ae.getMeasuredHeight());
        this.ah -= (float) BubbleUtils.dp2px(24);
        // Vertical offset: six dp lower on MIUI, eighteen dp higher elsewhere, after a base lift
        // of twenty-four.
        if (BubbleUtils.isMIUI()) {
            this.ah += (float) BubbleUtils.dp2px(6);
        } else {
            this.ah -= (float) BubbleUtils.dp2px(18);
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // In a full-screen window the status bar height is added back to the bubble's y.
            if (window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                Resources resources = Resources.getSystem();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                Log.e("rqy", "locatePositionOnScreen--status_bar_height=" + identifier);
                this.ah += (float) resources.getDimensionPixelSize(identifier);
            }
        }
    }
}
