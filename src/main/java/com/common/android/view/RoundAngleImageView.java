/*
 * Image view that turns chosen corners into rounded ones and can draw a rounded outline around its
 * edge. On each frame the image is drawn into an offscreen bitmap, the selected corner areas are
 * erased there with a DST_OUT paint, and the result is copied onto the real canvas before the
 * optional border is stroked on top. A height ratio, when set, makes the measured height follow
 * the width.
 */
package com.common.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.common.android.R;

/**
 * 带圆角和描边效果的imageview
 */
public class RoundAngleImageView extends ClickEffectImageView {

    /**
     * Bit flags for the corners bitmask; the corner attribute is read as a plain int, so for
     * example 5 (0x1 | 0x4) rounds only the two left corners.
     */
    private static int CORNER_TOP_LEFT = 0x1;
    private static int CORNER_TOP_RIGHT = 0x2;
    private static int CORNER_BOTTOM_LEFT = 0x4;
    private static int CORNER_BOTTOM_RIGHT = 0x8;

    /**
     * Corner radii in pixels along x and y; each corner curve is a quarter of an oval twice these
     * sizes.
     */
    private int roundWidth = 5;// 图片的圆角宽度
    private int roundHeight = 5;// 图片的圆角高度

    private float edgeWidth = 0f;

    private int corners = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;

    private Paint cornerPaint;
    private Paint bitmapPaint;
    private Paint linePaint;
    private Paint arcPaint;

    private boolean haveEdge = false;

    private float heightRatio;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public void setHaveEdge(boolean haveEdge) {
        this.haveEdge = haveEdge;
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Runs after ClickEffectImageView has read its own attributes, so the press tint is
        // switched on for this view regardless of ceiv_show_click_effect.
        showClickEffect = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // From XML the radii are already in pixels, and the fallback 5 is taken as pixels too.
            roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);

            edgeWidth = a.getDimension(R.styleable.RoundAngleImageView_edgeWidth, edgeWidth);
            heightRatio = a.getFloat(R.styleable.RoundAngleImageView_heightRatio, heightRatio);
            corners = a.getInt(R.styleable.RoundAngleImageView_corner, corners);

            a.recycle();
        } else {
            // Without attributes the default 5 is treated as dp: at density 3.0 each radius
            // becomes 15 pixels, truncated to int by the compound assignment.
            float density = context.getResources().getDisplayMetrics().density;
            roundWidth *= density;
            roundHeight *= density;
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever this paint covers them, so drawing a corner
        // path with it makes that area transparent, and the colour itself never shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(edgeWidth / 2.0f);
        linePaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(edgeWidth / 2.0f);
        arcPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen bitmap keeps the erase confined to this view's pixels, so the cut corners
        // become transparent instead of cutting into what the parent canvas already holds.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);

        super.draw(bitmapCanvas);
        
        drawInnerLayer(bitmapCanvas);

        // Each corner is cut only when its flag is set.
        drawTopLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        // The outline goes on the real canvas after the image, so the corner paint never erases
        // it.
        if (haveEdge) {
            drawBorder(canvas);
        }

        // The offscreen bitmap is freed after each frame, since a new one is made on every draw.
        bitmap.recycle();
    }

    private void drawBorder(Canvas canvas) {
        // Draws all four corner arcs independently of the corners mask; each arc covers one
        // quarter of its corner oval, and the four lines join the arcs along the straight edges.
        canvas.drawArc(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90, false, arcPaint);

        canvas.drawArc(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2 + 0, getHeight()), 90, 90, false, arcPaint);

        canvas.drawArc(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()), 0, 90, false, arcPaint);

        canvas.drawArc(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2 + 0), -90, 90, false, arcPaint);

        canvas.drawLine(0, roundHeight, 0, getHeight() - roundHeight, linePaint);
        canvas.drawLine(roundWidth, 0, getWidth() - roundWidth, 0, linePaint);
        canvas.drawLine(getWidth(), roundHeight, getWidth(), getHeight() - roundHeight, linePaint);
        canvas.drawLine(roundWidth, getHeight(), getWidth() - roundWidth, getHeight(), linePaint);
    }

    private void drawInnerLayer(Canvas canvas) {

    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if ((corners & CORNER_BOTTOM_LEFT) != 0) {
            Path path = new Path();
            path.moveTo(0, getHeight() - roundHeight);
            path.lineTo(0, getHeight());
            path.lineTo(roundWidth, getHeight());
            path.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2 + 0, getHeight()), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if ((corners & CORNER_BOTTOM_RIGHT) != 0) {
            Path path = new Path();
            path.moveTo(getWidth() - roundWidth, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), getHeight() - roundHeight);
            path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if ((corners & CORNER_TOP_LEFT) != 0) {
            Path path = new Path();
            // The path runs from the curve's top end to the corner point, down to the curve's left
            // end, then back along the oval's top-left quarter (180° to 270°); with radii of 15
            // that oval spans 0,0 to 30,30, and the filled area is the sliver outside the arc.
            path.moveTo(roundWidth, 0);
            path.lineTo(0, 0);
            path.lineTo(0, roundHeight);
            path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), 180, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if ((corners & CORNER_TOP_RIGHT) != 0) {
            Path path = new Path();
            path.moveTo(getWidth(), roundHeight);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() - roundWidth, 0);
            path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2 + 0), -90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * 高度 = 宽度 * heightRatio，大于0.001时生效
     */
    public void setHeightRatio(float heightRatio) {
        if (heightRatio != this.heightRatio) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    public double getHeightRatio() {
        return this.heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a ratio above 0.001 the height spec is ignored and the height follows the width
        // spec's size: width 300 and ratio 0.75 give height 225, truncated to int.
        if (heightRatio > 0.001) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = (int)(w * heightRatio);
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
