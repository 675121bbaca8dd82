package com.ralromex.selfie.beautycamera.tool.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.xiaopo.flying.puzzle.PuzzleView;

/**
 * Renders what a puzzle view shows into a bitmap: the photo as the user placed it in the view and,
 * in frame mode (1), the frame stretched over it at the frame's own pixel size.
 */
public class PuzzleBitmapRenderer {
    private final Bitmap source;
    private int mode;
    private Bitmap frame;

    public PuzzleBitmapRenderer(Context context, Bitmap source) {
        this.source = source;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFrameBitmap(Bitmap frame) {
        this.frame = frame;
    }

    public Bitmap render(PuzzleView view) {
        boolean framed = mode == 1 && frame != null;
        int width = framed ? frame.getWidth() : source.getWidth();
        int height = framed ? frame.getHeight() : source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect whole = new Rect(0, 0, width, height);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.save();
            canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
            view.clearHandling();
            view.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawBitmap(source, null, whole, null);
        }
        if (framed) {
            canvas.drawBitmap(frame, null, whole, null);
        }
        return result;
    }
}
