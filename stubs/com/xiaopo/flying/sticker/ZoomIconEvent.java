/*
 * Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves: the
 * scale handle scales and rotates the selected sticker about its centre as it is dragged.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
