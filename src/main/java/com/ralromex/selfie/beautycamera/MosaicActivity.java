/*
 * Mosaic and eraser editor for the step bitmap. Two toolbar buttons switch the DrawMosaicView
 * between MOSAIC and ERASER; the chosen button is tinted with album_A23 and the other has its tint
 * cleared. On save, a changed bitmap is stored as this step in EditStepManager and an ImageEvent
 * wrapping it is posted to EventBus before the screen closes.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.tool.mosaic.DrawMosaicView;
import com.ralromex.selfie.beautycamera.tool.mosaic.MosaicUtil;
import com.common.android.event.ImageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 涂抹 ；  马赛克编辑
 */

public class MosaicActivity extends EditStepBaseActivity {
    DrawMosaicView mosaicView;
    ImageView eraserButton;
    ImageView mosaicButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mosaic_activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        mosaicView = (DrawMosaicView) findViewById(R.id.mosaicView);
        // The bitmap and its size go to the view before the mosaic type and the resource are set.
        mosaicView.setBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
        mosaicView.setMosaicType(MosaicUtil.MosaicType.MOSAIC);
        mosaicView.setMosaicResource(MosaicUtil.makeMosaic(bitmap));
        eraserButton = (ImageView) findViewById(R.id.eraser);
        mosaicButton = (ImageView) findViewById(R.id.mosaic);
        // Mosaic is the starting mode, so only its button is tinted. A filter color of 0 leaves
        // the icon untinted.
        eraserButton.setColorFilter(0);
        mosaicButton.setColorFilter(ContextCompat.getColor(this, R.color.album_A23));
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserButton.setColorFilter(ContextCompat.getColor(MosaicActivity.this, R.color.album_A23));
                mosaicButton.setColorFilter(0);
                mosaicView.setMosaicType(MosaicUtil.MosaicType.ERASER);
                AndroidSdk.track("编辑中马赛克界面","橡皮擦按钮", "", 1);
            }
        });
        mosaicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserButton.setColorFilter(0);
                mosaicButton.setColorFilter(ContextCompat.getColor(MosaicActivity.this, R.color.album_A23));
                mosaicView.setMosaicType(MosaicUtil.MosaicType.MOSAIC);
                AndroidSdk.track("编辑中马赛克界面","马赛克按钮", "", 1);
                // The mosaic resource is rebuilt from the step bitmap each time the button is
                // pressed.
                mosaicView.setMosaicResource(MosaicUtil.makeMosaic(bitmap));
            }
        });
    }

    @Override
    protected void onSave() {
        super.onSave();
        Bitmap tempBitmap = mosaicView.getMosaicBitmap();

        // This is an identity check: only a different bitmap object counts as an edit. When
        // saveStep returns false, no event is sent, and the screen closes either way.
        if (tempBitmap != bitmap) {
            if (EditStepManager.getInstance(this)
                    .saveStep(this.step, tempBitmap)) {
                EventBus.getDefault().post(new ImageEvent(tempBitmap));
            }
        }

        finish();
    }

}
