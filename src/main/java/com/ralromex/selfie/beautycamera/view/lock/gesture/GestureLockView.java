package com.ralromex.selfie.beautycamera.view.lock.gesture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralromex.selfie.beautycamera.R;

import java.util.LinkedHashSet;

public class GestureLockView extends View {

    /**
     * Pattern listener interface.
     */
    public interface OnPatternListener {

        /**
         * Pattern complete callback.
         *
         * @param password Resulting password.
         */
        void onPatternComplete(String password, GestureLockView.LockConfig config);

    }

    /**
     * One touch target of the grid. row and column are filled in by setIndex when a dot is hit,
     * not when it is created.
     */
    private class Dot {
        // Row within the dot matrix (0 to gridSize-1)
        int row;

        // Column within the dot matrix (0 to gridSize-1)
        int column;

        // X-coordinate for the center of this dot
        float centerX;

        // Y-coordinate for the center of this dot
        float centerY;

        // Radius of this dot
        float radius;

        // Paint to use for the dot
        Paint normalPaint;
        Paint errorPaint;

        // State of the dot for drawing
        boolean animating = false;
        boolean selected = false;

        /**
         * The paints take normalColor and wrongColor at construction, so dots must be rebuilt
         * (createDots) for color fields to take effect.
         */
        public Dot(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;

            normalPaint = new Paint();
            normalPaint.setColor(normalColor);
            normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            normalPaint.setAntiAlias(true);

            errorPaint = new Paint();
            errorPaint.setColor(wrongColor);
            errorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            errorPaint.setAntiAlias(true);
        }

        public void drawDot(Canvas canvas, boolean normalOrError) {
            canvas.drawCircle(centerX, centerY, radius, normalOrError ? normalPaint : errorPaint);
        }

        public boolean containsPoint(float x, float y) {
            // Hit test uses hitRadius, not the drawn radius, so the touch area stays fixed while
            // the dot's radius animates.
            return (x - centerX) * (x - centerX) + (centerY - y) * (centerY - y) <= hitRadius * hitRadius;
        }

        public Dot setIndex(int row, int column) {
            this.row = row;
            this.column = column;
            return this;
        }

        public float distanceTo(Dot dot) {
            return (float) Math.sqrt(
                    (centerX - dot.centerX) * (centerX - dot.centerX) + (centerY - dot.centerY) * (centerY - dot.centerY)
            );
        }
    }

    /**
     * Everything drawn for one pattern attempt; resetPattern replaces the whole object rather than
     * clearing it.
     */
    private class DrawState {
        // Set of dots which have been selected for this pattern.
        LinkedHashSet<Dot> selectedDots = new LinkedHashSet<>();

        // The Path containing the segments of the pattern that are only completed.
        Path linePath = new Path();

        // the line from the last selected point to your finger.
        Path tailPath = new Path();

        // The last dot which was selected.
        Dot lastDot;

        // The point under your finger.
        Dot fingerDot;

        private Paint linePaint = new Paint();
        private Paint tailPaint;
        private Paint wrongPaint;

        public DrawState() {
            // Init line paint
            linePaint.setColor(normalColor);
            linePaint.setStyle(Paint.Style.STROKE);

            // Init tail paint
            tailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tailPaint.setColor(alphaColor(1.0f));
            tailPaint.setStyle(Paint.Style.STROKE);
            tailPaint.setStrokeCap(Paint.Cap.ROUND);

            wrongPaint = new Paint();
            wrongPaint.setColor(wrongColor);
            wrongPaint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Each dot maps to a digit from 1 to 9 as column * 3 + row + 1; row 0, column 1 gives 4.
         * Because row follows the x axis (see createDots), digits run down each column.
         * LinkedHashSet keeps selection order and drops repeats, so no digit appears twice.
         */
        public String getPassword() {
            StringBuilder password = new StringBuilder();
            for (Dot dot: selectedDots) {
                password.append(dot.column * gridSize + dot.row + 1);
            }

            return password.toString();
        }

        private int alphaColor(float alpha) {
            return Color.argb((int) (255 * alpha), Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor));
        }

        public void applyStrokeWidth(float width) {
            linePaint.setStrokeWidth(width);
            wrongPaint.setStrokeWidth(width);
            tailPaint.setStrokeWidth(width);
        }

        public void startPath(Dot dot) {
            linePath.reset();
            linePath.moveTo(dot.centerX, dot.centerY);

            // A fresh set per attempt; lastDot is still null here, so connectDot adds no middle
            // dot.
            selectedDots = new LinkedHashSet<>();
            connectDot(dot);
            // connectDot runs before the end dot is added so a skipped middle dot lands in the
            // order start, middle, end.
            selectedDots.add(dot);

            tailPath.reset();
            tailPath.moveTo(dot.centerX, dot.centerY);

            lastDot = dot;
        }

        /**
         * === check if a middle dot should be added or not ===
         * if they are on the same row and there are just one middle dot
         * if they are on the same col and there are just one middle dot
         * if the middle dot is not selected
         */
        private void connectDot(Dot dot) {
            // With no previous dot, start equals end and no branch below matches.
            int startRow = lastDot == null ? dot.row : lastDot.row;
            int endRow = dot.row;

            int startCol = lastDot == null ? dot.column : lastDot.column;
            int endCol = dot.column;

            // On the same col and there are exactly one middle dot between them
            if (Math.abs(startRow - endRow) == 2 && startCol == endCol) {
                // Midpoint index of two cells exactly two apart, e.g. rows 0 and 2 give row 1. A
                // middle dot that is already selected is not added again.
                if (!dots[(startRow + endRow) / 2][startCol].selected) {
                    // select middle dot
                    animateDot(dots[(startRow + endRow) / 2][startCol]);
                    selectedDots.add(dots[(startRow + endRow) / 2][startCol].setIndex((startRow + endRow) / 2, startCol));
                }
            // On the same row and there are exactly one middle dot between them
            } else if (Math.abs(startCol - endCol) == 2 && startRow == endRow) {
                if (!dots[startRow][(startCol + endCol) / 2].selected) {
                    // select middle dot
                    animateDot(dots[startRow][(startCol + endCol) / 2]);
                    selectedDots.add(dots[startRow][(startCol + endCol) / 2].setIndex(startRow, (startCol + endCol) / 2));
                }
            // forms a diagonal with exactly one middle dot
            } else if (Math.abs(startRow - endRow) == 2 && Math.abs(startCol - endCol) == 2) {
                if (!dots[(startRow + endRow) / 2][(startCol + endCol) / 2].selected) {
                    // select middle dot
                    animateDot(dots[(startRow + endRow) / 2][(startCol + endCol) / 2]);
                    selectedDots.add(dots[(startRow + endRow) / 2][(startCol + endCol) / 2].setIndex((startRow + endRow) / 2, (startCol + endCol) / 2));
                }
            }
        }

        public void extendPath(Dot dot) {
            // extend to dot
            linePath.lineTo(dot.centerX, dot.centerY);

            // Same ordering rule as startPath: the middle dot must be added before this dot.
            connectDot(dot);
            selectedDots.add(dot);

            // The tail restarts at the newly reached dot so it never overlaps the fixed line path.
            tailPath.reset();
            tailPath.moveTo(dot.centerX, dot.centerY);

            lastDot = dot;
        }

        public void updateTail(float x, float y) {
            tailPath.reset();
            tailPath.moveTo(lastDot.centerX, lastDot.centerY);
            tailPath.lineTo(x, y);

            // A zero-radius Dot is used only as a point for distanceTo in drawPattern.
            fingerDot = new Dot(x, y, 0);
        }

        /**
         * normalOrError true draws in the normal color; false redraws the line and the selected
         * dots in the wrong color over the normal dots drawn first.
         */
        public void drawPattern(Canvas canvas, boolean normalOrError) {
            if (normalOrError) {
                canvas.drawPath(linePath, linePaint);
            } else {
                // make line path to red
                canvas.drawPath(linePath, wrongPaint);
                // redraw dots selected to red
                for (Dot dot : selectedDots) {
                    dot.drawDot(canvas, normalOrError);
                }
            }

            float alpha;
            // Tail fades out near the last dot. With hitRadius 30: over 60 px it is opaque, at 45
            // px alpha is (45-30)/30 = 0.5, under 30 px it is invisible.
            if (fingerDot != null) {
                float distance = fingerDot.distanceTo(lastDot);
                if (distance > fullAlphaRadius) {
                    alpha = 1;
                } else if (distance >= hitRadius) {
                    alpha = (distance - hitRadius) * 1f / hitRadius;
                } else {
                    alpha = 0;
                }
            } else {
                alpha = 1;
            }

            tailPaint.setColor(alphaColor(alpha));
            canvas.drawPath(tailPath, tailPaint);
        }
    }


    // Number of dots per row or column
    private final int gridSize = 3;

    // Pattern grid of dots.
    private Dot[][] dots = new Dot[gridSize][gridSize];

    // The squared size of the whole view.
    private int size;

    // Padding in pixels between the edge of the view, and the edge of the dots grid.
    private float padding;

    // Size in pixels from the sweet-spot of one circle to the sweet-spot of another.
    private float cellSize;

    // Radius in pixels of the dots to draw on the canvas.
    private float dotRadius;

    // Radius in pixels for dot size when it is selected
    private float selectedDotRadius;

    // Radius in pixels of the slop area around each dot, which allows vectors to "miss".
    private float hitRadius;

    // tail paint draw width
    private float strokeWidth;

    // False while a finished pattern is shown in the wrong color
    private boolean normalColorShown = true;

    // Colors
    private int normalColor;
    private int wrongColor;

    // Data for drawing
    private DrawState drawState;

    // The current dot view
    private Dot hitDot;

    // Callback
    private OnPatternListener callback;

    // auto reset
    private Handler handler = new Handler();
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetPattern();
        }
    };

    /**
     * Distance from the last dot beyond which the tail is drawn fully opaque; set to twice
     * hitRadius in computeLayout.
     */
    private float fullAlphaRadius;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);

    }

    private void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Without attributes both colors stay 0, which is fully transparent.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.lockview);
            normalColor = typedArray.getColor(R.styleable.lockview_normalColor, Color.WHITE);
            wrongColor = typedArray.getColor(R.styleable.lockview_wrongColor, Color.parseColor("#F54F20"));
            typedArray.recycle();
        }
        // DrawState reads normalColor and wrongColor in its constructor, so it must be built after
        // they are read.
        drawState = new DrawState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDots(canvas);
        drawState.drawPattern(canvas, normalColorShown);
    }

    private void drawDots(Canvas canvas) {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                dots[row][col].drawDot(canvas, true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view, using the smaller of the two measured sides; the layout math
        // relies on width equal to height.
        int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(minSize, minSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only w is used; onMeasure keeps w equal to h.
        this.size = w;
        updateLayout(this.size);
    }

    /**
     * compute layout
     */
    private void updateLayout(int size) {
        computeLayout(size);
        createDots();
    }

    private void computeLayout(int size) {
        // For size 300: padding 50, cellSize 100, dot centers at 50, 150 and 250, dotRadius about
        // 5.9, hitRadius 30, tail fully opaque beyond 60.
        padding = size / 6f;
        cellSize = size / 3f;
        dotRadius = cellSize / 17f;
        selectedDotRadius = dotRadius * 2.5f;
        hitRadius = cellSize * 3f / 10f;
        fullAlphaRadius = hitRadius * 2;
        strokeWidth =  dotRadius / 1.8f;
        drawState.applyStrokeWidth(strokeWidth);
    }

    private void createDots() {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // row drives x and col drives y, so "row" is a horizontal position on screen.
                dots[row][col] = new Dot(row * cellSize + padding, col * cellSize + padding, dotRadius);
            }
        }
    }

    private Dot findDotAt(float x, float y) {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // Check that x,y lies within the 'sweet spot' of the dot. If it does, select that dot.
                if (dots[row][col].containsPoint(x, y)) {
                    // Records the grid index on the hit dot; connectDot and getPassword rely on it
                    // being set.
                    return dots[row][col].setIndex(row, col);
                }
            }
        }
        return null;
    }

    /**
     * Resets pattern.
     */
    private void resetPattern() {
        // Clear draw state
        drawState = new DrawState();

        // Update view
        updateLayout(size);

        // Draw in the normal color again
        normalColorShown = true;
        postInvalidate();
    }

    // Touch event processing

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Start a reset
        if (event.getAction() == MotionEvent.ACTION_DOWN && !normalColorShown) {
            // A new touch while the wrong-color pattern is showing cancels the pending delayed
            // reset and clears the pattern at once, before the touch is handled.
            handler.removeCallbacks(resetRunnable);
            resetPattern();
        }
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float cursorX = event.getX();
        final float cursorY = event.getY();
        final int action = event.getAction();

        // Runs for every event type, so a dot under the finger starts animating even on UP or
        // CANCEL.
        hitDot = findDotAt(cursorX, cursorY);

        // A dot counts as selected only when its animation ends (see animateDot), so the animating
        // check keeps a second animation from starting in the meantime.
        if (hitDot != null && !hitDot.animating && !hitDot.selected) {
            animateDot(hitDot);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (hitDot != null && !hitDot.selected) {
                    drawState.startPath(hitDot);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset tail path
                drawState.tailPath.reset();

                // Last selected dot
                if (hitDot != null && !hitDot.selected) {
                    // Picks up a dot reached on the final event, when no MOVE reported it.
                    drawState.extendPath(hitDot);
                    invalidate();
                }

                // getPassword is rebuilt on each call; an empty pattern does not trigger the
                // callback or a reset.
                if (drawState.getPassword() != null && drawState.getPassword().length() > 0) {
                    if (callback != null) {
                        callback.onPatternComplete(drawState.getPassword(), options);
                    }

                    // autoReset is false and is never changed here, so the wrong-color display
                    // with a delayed reset is the path that always runs.
                    if (options.autoReset) {
                        resetPattern();
                    } else {
                        // Show the pattern in the wrong color
                        normalColorShown = false;
                        invalidate();
                        // reset after 1s
                        handler.postDelayed(resetRunnable, 1000);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // dot
                if (hitDot != null && !hitDot.selected) {
                    // A drag can begin off the grid; the first dot it reaches starts the path.
                    if (drawState.lastDot == null) {
                        drawState.startPath(hitDot);
                    } else {
                        drawState.extendPath(hitDot);
                    }
                }
                // draw tail
                if (drawState.lastDot != null) {
                    drawState.updateTail(cursorX, cursorY);
                }
                invalidate();
                break;
            default:
                // Ignore other actions
                break;
        }
        // Consumes every event so MOVE and UP keep arriving after DOWN, even when DOWN missed
        // every dot.
        return true;
    }

    /**
     * Grows the radius to 2.5 times its size and back: 150 ms each way, 300 ms in total.
     */
    private void animateDot(final Dot dot) {
        ValueAnimator va = ValueAnimator.ofFloat(dotRadius, selectedDotRadius);
        int duration = 150;
        va.setDuration(duration);
        va.setRepeatCount(1);
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                dot.radius = value;
                invalidate();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dot.animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dot.animating = false;
                // The selected flag is set only here, about 300 ms after the hit; until then the
                // same dot can still pass the not-selected checks.
                dot.selected = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }


    /**
     * Sets the pattern listener.
     */
    public void setCallback(OnPatternListener callback) {
        this.callback = callback;
    }

    public class LockConfig {
        private boolean autoReset = false;
    }

    LockConfig options = new LockConfig();
}
