/*
 * Stand-in for the collage library's PuzzleView (com.xiaopo.flying.puzzle), which no registry
 * serves: lays photos out in the areas of a PuzzleLayout (each one filling its area, cropped to
 * it), lets the user move a piece with one finger and scale it with two (it springs back to cover
 * its area on release), draws the layout's lines and the selection, and is drawn into a bitmap
 * once its touch selection is cleared. Written from its callers (PuzzleActivity,
 * PuzzleLayoutAdapter, FrameActivity, ImageStorage); only the members they use, under the names
 * they call.
 */
package com.xiaopo.flying.puzzle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    /** Index of the piece being moved by touch, -1 for none. */
    protected int handlingPiece = -1;

    private PuzzleLayout layout;
    private final List<Bitmap> pieces = new ArrayList<>();
    private final List<Matrix> matrices = new ArrayList<>();
    /** The areas in view pixels: outline (corners) and, with the padding, the clip and its bounds. */
    private final List<PointF[]> outlines = new ArrayList<>();
    private final List<Path> clips = new ArrayList<>();
    private final List<RectF> bounds = new ArrayList<>();

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private float piecePadding;
    private int animateDuration = 300;

    private float lastX, lastY, lastDistance;
    private ValueAnimator springBack;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{linePaint, selectedPaint, handlePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }
        setLineSize(4);
    }

    /** Drops the touch selection so that a render shows no selection frame. */
    public void clearHandling() {
        handlingPiece = -1;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /** Draw the lines between the areas. */
    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    /** Draw the border around the whole layout. */
    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        linePaint.setStrokeWidth(lineSize);
        selectedPaint.setStrokeWidth(lineSize);
        handlePaint.setStrokeWidth(lineSize * 3);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /** How long (ms) a released piece takes to spring back over its area. */
    public void setAnimateDuration(int duration) {
        animateDuration = duration;
    }

    /** Space (px) left between each piece and its area's edges. */
    public void setPiecePadding(float padding) {
        piecePadding = padding;
        updateAreas();
    }

    /** Sets the layout; its areas start empty. */
    public void setPuzzleLayout(PuzzleLayout layout) {
        this.layout = layout;
        clearPieces();
        updateAreas();
    }

    /** Removes every piece; the layout stays. */
    public void clearPieces() {
        if (springBack != null) {
            springBack.cancel();
        }
        pieces.clear();
        matrices.clear();
        handlingPiece = -1;
        invalidate();
    }

    /** Puts the bitmap in the next empty area, if there is one. */
    public void addPiece(Bitmap bitmap) {
        if (layout == null || pieces.size() >= layout.getAreaCount()) {
            return;
        }
        pieces.add(bitmap);
        Matrix matrix = new Matrix();
        matrices.add(matrix);
        if (bounds.size() > 0) {
            fill(pieces.size() - 1, matrix);
        }
        invalidate();
    }

    /** Puts the bitmaps in the empty areas in order; those left over are dropped. */
    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAreas();
    }

    /** Maps the layout's areas onto the view, and fits every piece to its area again. */
    private void updateAreas() {
        outlines.clear();
        clips.clear();
        bounds.clear();
        if (layout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (PointF[] area : layout.areas) {
            PointF[] outline = new PointF[4];
            for (int i = 0; i < 4; i++) {
                outline[i] = new PointF(area[i].x * getWidth(), area[i].y * getHeight());
            }
            outlines.add(outline);
            PointF[] inner = inset(outline, piecePadding);
            Path clip = new Path();
            clip.moveTo(inner[0].x, inner[0].y);
            for (int i = 1; i < 4; i++) {
                clip.lineTo(inner[i].x, inner[i].y);
            }
            clip.close();
            clips.add(clip);
            RectF rect = new RectF();
            clip.computeBounds(rect, true);
            bounds.add(rect);
        }
        for (int i = 0; i < pieces.size(); i++) {
            fill(i, matrices.get(i));
        }
        invalidate();
    }

    /** The convex quad (clockwise on screen) with every edge moved inwards by padding. */
    private static PointF[] inset(PointF[] quad, float padding) {
        PointF[] result = new PointF[4];
        for (int i = 0; i < 4; i++) {
            PointF prev = quad[(i + 3) % 4], at = quad[i], next = quad[(i + 1) % 4];
            float d1x = at.x - prev.x, d1y = at.y - prev.y, d2x = next.x - at.x, d2y = next.y - at.y;
            float l1 = (float) Math.hypot(d1x, d1y), l2 = (float) Math.hypot(d2x, d2y);
            // points on the two moved edges (the inward normal of (dx, dy) is (-dy, dx))
            float p1x = at.x - d1y / l1 * padding, p1y = at.y + d1x / l1 * padding;
            float p2x = at.x - d2y / l2 * padding, p2y = at.y + d2x / l2 * padding;
            float t = ((p2x - p1x) * d2y - (p2y - p1y) * d2x) / (d1x * d2y - d1y * d2x);
            result[i] = new PointF(p1x + d1x * t, p1y + d1y * t);
        }
        return result;
    }

    /** Sets the matrix that scales the piece to cover its area's bounds, centred. */
    private void fill(int index, Matrix matrix) {
        Bitmap bitmap = pieces.get(index);
        RectF area = bounds.get(index);
        float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(area.centerX() - bitmap.getWidth() * scale / 2,
                area.centerY() - bitmap.getHeight() * scale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pieces.size() && i < clips.size(); i++) {
            canvas.save();
            canvas.clipPath(clips.get(i));
            canvas.drawBitmap(pieces.get(i), matrices.get(i), bitmapPaint);
            canvas.restore();
        }
        for (PointF[] outline : outlines) {
            for (int i = 0; i < 4; i++) {
                PointF from = outline[i], to = outline[(i + 1) % 4];
                if (onBorder(from, to) ? needDrawOuterLine : needDrawLine) {
                    canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
                }
            }
        }
        if (handlingPiece >= 0 && handlingPiece < clips.size()) {
            canvas.drawPath(clips.get(handlingPiece), selectedPaint);
            // a short bar in the middle of each inner edge of the selected area
            PointF[] outline = outlines.get(handlingPiece);
            for (int i = 0; i < 4; i++) {
                PointF from = outline[i], to = outline[(i + 1) % 4];
                if (!onBorder(from, to)) {
                    float mx = (from.x + to.x) / 2, my = (from.y + to.y) / 2;
                    float dx = (to.x - from.x) / 8, dy = (to.y - from.y) / 8;
                    canvas.drawLine(mx - dx, my - dy, mx + dx, my + dy, handlePaint);
                }
            }
        }
    }

    /** Whether the edge lies on the view's border. */
    private boolean onBorder(PointF from, PointF to) {
        return (from.x == 0 && to.x == 0) || (from.y == 0 && to.y == 0)
                || (from.x == getWidth() && to.x == getWidth()) || (from.y == getHeight() && to.y == getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (springBack != null) {
                    springBack.cancel();
                }
                handlingPiece = pieceAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                lastDistance = 0;
                invalidate();
                return handlingPiece >= 0;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingPiece < 0) {
                    return false;
                }
                Matrix matrix = matrices.get(handlingPiece);
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float x = (event.getX(0) + event.getX(1)) / 2, y = (event.getY(0) + event.getY(1)) / 2;
                    float distance = distance(event);
                    matrix.postTranslate(x - lastX, y - lastY);
                    matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                    lastX = x;
                    lastY = y;
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // go on moving with the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                lastDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handlingPiece >= 0) {
                    springBack(handlingPiece);
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The piece whose area holds the point, -1 for none. */
    private int pieceAt(float x, float y) {
        for (int i = 0; i < pieces.size() && i < outlines.size(); i++) {
            PointF[] quad = outlines.get(i);
            boolean inside = true;
            for (int j = 0; j < 4 && inside; j++) {
                PointF from = quad[j], to = quad[(j + 1) % 4];
                inside = (to.x - from.x) * (y - from.y) - (to.y - from.y) * (x - from.x) >= 0;
            }
            if (inside) {
                return i;
            }
        }
        return -1;
    }

    /** Scales the piece up to cover its area and moves it over any gap, animated. */
    private void springBack(int index) {
        final Matrix matrix = matrices.get(index);
        Bitmap bitmap = pieces.get(index);
        RectF area = bounds.get(index);
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        Matrix target = new Matrix(matrix);
        float scale = Math.max(1, Math.max(area.width() / shown.width(), area.height() / shown.height()));
        target.postScale(scale, scale, shown.centerX(), shown.centerY());
        shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        target.mapRect(shown);
        target.postTranslate(shown.left > area.left ? area.left - shown.left : Math.max(0, area.right - shown.right),
                shown.top > area.top ? area.top - shown.top : Math.max(0, area.bottom - shown.bottom));
        final float[] from = new float[9], to = new float[9], now = new float[9];
        matrix.getValues(from);
        target.getValues(to);
        springBack = ValueAnimator.ofFloat(0, 1).setDuration(animateDuration);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                matrix.setValues(now);
                invalidate();
            }
        });
        springBack.start();
    }
}
