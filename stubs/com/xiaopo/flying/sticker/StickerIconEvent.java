/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: what a
 * corner handle does with the touch that started on it.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
