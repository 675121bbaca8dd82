/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: a
 * sticker that draws a Drawable at its intrinsic size through the sticker's Matrix.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }
}
