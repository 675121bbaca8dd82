/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: a
 * handle drawn at one corner of the selected sticker; touching it runs its StickerIconEvent.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon extends DrawableSticker {
    private final int position;
    private final float radius;
    private StickerIconEvent iconEvent;
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
        radius = Math.max(getWidth(), getHeight()) / 2f;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    boolean isTouched(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
        getMatrix().setTranslate(x - getWidth() / 2f, y - getHeight() / 2f);
        draw(canvas);
    }
}
