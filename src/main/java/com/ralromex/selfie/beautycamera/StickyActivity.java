/*
 * Lays stickers over the photo of the current edit step and flattens them into one new image on
 * save. The sticker view covers the image view. On save, the photo is scaled to the size it is
 * shown at, the matching rectangle is cut out of the sticker layer, and both are drawn onto one
 * new bitmap. That bitmap is stored as the next step and passed to EventBus. Tapping the photo
 * toggles the sticker panel.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.common.android.event.ImageEvent;
import com.common.android.f.Logger;
import com.common.android.view.TieZhiView;

import org.greenrobot.eventbus.EventBus;

public class StickyActivity extends EditStepBaseActivity {

    /**
     * Looked up in initViews. Both onSave and onImageClicked rely on it being set by then.
     */
    protected TieZhiView stickerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker);
    }

    @Override
    public void initViews() {
        super.initViews();
        stickerView = (TieZhiView) findViewById(R.id.layout_tiezhi);
        stickerView.setVisibilityWithAnimator(true);
    }

    @Override
    protected void onSave() {
        // Scale the photo to the displayed size and draw the matching part of the sticker layer over it
        Bitmap resultBitmap;
        // A landscape photo is fitted to the image view's width, and its height follows the aspect
        // ratio. For example, a 2000x1000 photo in a 1080-wide view becomes 1080x540.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            int height = imageView.getWidth() * bitmap.getHeight() / bitmap.getWidth();//竖着缩放

            // These are the offsets of the centred photo inside the sticker layer. Negative values
            // are clamped to 0, so the crop never starts before the layer's left or top edge.
            int marginLeft = (stickerView.getWidth() - imageView.getWidth()) / 2;
            if (marginLeft <= 0) {
                marginLeft = 0;
            }

            int marginTop = (stickerView.getHeight() - height) / 2;
            if (marginTop <= 0) {
                marginTop = 0;
            }
            Log.e("rqy", "layoutSticker=" + stickerView.getHeight() + "--height=" + height + "--marginTop=" + marginTop + "--marginLeft=" + marginLeft);
            // The scaled height is capped at the sticker layer's height, which keeps the crop
            // below inside the layer vertically.
            Bitmap scaledPhoto = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), height > stickerView.getHeight() ? stickerView.getHeight() : height, false);
            // The crop takes the photo's scaled height, so when both bitmaps are drawn from the
            // origin the sticker piece lines up row for row with scaledPhoto.
            Bitmap stickerPiece = Bitmap.createBitmap(stickerView.getStickerBitmap(), marginLeft, marginTop, imageView.getWidth() - marginLeft, scaledPhoto.getHeight());
            Log.e("rqy", "cropBitmap--" + stickerPiece.getWidth() + "--" + stickerPiece.getHeight());

            // The photo is drawn first and the stickers second, so the stickers end up on top. The
            // result uses the photo's own pixel config.
            resultBitmap = Bitmap.createBitmap(scaledPhoto.getWidth(), scaledPhoto.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(scaledPhoto, 0, 0, null);
            canvas.drawBitmap(stickerPiece, 0, 0, null);
        } else {
            // A portrait or square photo is first fitted to the width, and to the layer's height
            // if that comes out too tall. Example: a 1000x2000 photo with a 1080-wide view in a
            // 1500-high layer first gives 1080x2160. marginTop is then negative, so the photo
            // becomes 750x1500 with marginLeft (1080-750)/2 = 165.
            int sWidth = imageView.getWidth();
            int sHeight = bitmap.getHeight() * imageView.getWidth() / bitmap.getWidth();

            int marginTop = (stickerView.getHeight() - sHeight) / 2;
            if (marginTop <= 0) {
                marginTop = 0;
                sHeight = stickerView.getHeight();
                sWidth = bitmap.getWidth() * sHeight / bitmap.getHeight();
            }

            int marginLeft = (stickerView.getWidth() - sWidth) / 2;
            if (marginLeft <= 0) {
                marginLeft = 0;
            }
            Log.e("rqy", "layoutSticker=" + stickerView.getHeight() + "--height=" + sHeight + "--marginTop=" + marginTop + "--marginLeft=" + marginLeft);
            Bitmap scaledPhoto = Bitmap.createScaledBitmap(bitmap, sWidth, sHeight, false);
            Bitmap stickerPiece = Bitmap.createBitmap(stickerView.getStickerBitmap(), marginLeft, marginTop, sWidth, sHeight);
            Logger.log("rqy", "cropBitmap--" + stickerPiece.getWidth() + "--" + stickerPiece.getHeight());

            resultBitmap = Bitmap.createBitmap(sWidth, sHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(scaledPhoto, 0, 0, null);
            canvas.drawBitmap(stickerPiece, 0, 0, null);
        }

        Log.e("rqy", "step=" + step);
        // saveStep stores the image under step + 1. The screen closes even when saving fails, but
        // then no event is posted.
        if (EditStepManager.getInstance(this).saveStep(step, resultBitmap)) {
            EventBus.getDefault().post(new ImageEvent(resultBitmap));
        }
        finish();
    }

    @Override
    public void onImageClicked() {
        // Passes true only when the grid layout reports INVISIBLE. Any other state, including
        // GONE, passes false.
        stickerView.setVisibilityWithAnimator(stickerView.getLayoutGridViewVisibility() == View.INVISIBLE);
    }
}
