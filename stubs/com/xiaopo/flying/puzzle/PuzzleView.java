/*
 * Stand-in for the collage library's PuzzleView (com.xiaopo.flying.puzzle), which no registry
 * serves, only as far as ImageStorage uses it: a view that is drawn into a bitmap once its touch
 * selection is cleared. The collage pieces join with the collage screens.
 */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PuzzleView extends View {
    /** Index of the piece being moved by touch, -1 for none. */
    protected int handlingPiece = -1;

    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the touch selection so that a render shows no selection frame. */
    public void clearHandling() {
        handlingPiece = -1;
        invalidate();
    }
}
