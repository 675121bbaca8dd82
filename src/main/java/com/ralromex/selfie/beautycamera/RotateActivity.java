/*
 * Lets the user rotate and mirror the photo of the current edit step, previewing each change in
 * the inherited image view. Every button applies its transform to the latest result rather than to
 * the original, so transforms stack, while reset drops that result and shows the inherited bitmap
 * again. On save, the stacked result, if there is one, is written as the next step and passed to
 * EventBus before the screen closes.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.tool.BitmapTransform;
import com.common.android.event.ImageEvent;

import org.greenrobot.eventbus.EventBus;

public class RotateActivity extends EditStepBaseActivity implements View.OnClickListener {

    /**
     * Result of all transforms since the last reset. Null means nothing has changed, and onSave
     * then treats the step as having nothing to store.
     */
    private Bitmap rotatedBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rotate_activity);
    }

    @Override
    public void initViews() {
        super.initViews();

        findViewById(R.id.rotateReset).setOnClickListener(this);
        findViewById(R.id.rotateLeft).setOnClickListener(this);
        findViewById(R.id.rotateRight).setOnClickListener(this);
        findViewById(R.id.rotateHorizontal).setOnClickListener(this);
        findViewById(R.id.rotateVertical).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rotateReset) {
            AndroidSdk.track("编辑中旋转界面", "重置按钮", "", 1);
            // Clearing the result restores the preview and also makes a later save skip writing a
            // step.
            rotatedBitmap = null;
            imageView.setImageBitmap(bitmap);
        } else if (id == R.id.rotateLeft) {
            AndroidSdk.track("编辑中旋转界面", "左转按钮", "", 1);
            // The first transform starts from the untouched inherited bitmap and later ones build
            // on the previous output, so a left turn followed by a right turn brings the photo
            // back to its starting orientation.
            if (rotatedBitmap == null) rotatedBitmap = bitmap;
            rotatedBitmap = BitmapTransform.rotate(rotatedBitmap, -90);
            imageView.setImageBitmap(rotatedBitmap);
        } else if (id == R.id.rotateRight) {
            AndroidSdk.track("编辑中旋转界面", "右转按钮", "", 1);
            if (rotatedBitmap == null) rotatedBitmap = bitmap;
            rotatedBitmap = BitmapTransform.rotate(rotatedBitmap, 90);
            imageView.setImageBitmap(rotatedBitmap);
        } else if (id == R.id.rotateHorizontal) {
            AndroidSdk.track("编辑中旋转界面", "水平翻转按钮", "", 1);
            if (rotatedBitmap == null) rotatedBitmap = bitmap;
            // The two flip calls differ only in which argument is -1: the first one for the
            // horizontal button, the second one for the vertical button.
            rotatedBitmap = BitmapTransform.flip(rotatedBitmap, -1, 1);
            imageView.setImageBitmap(rotatedBitmap);
        } else if (id == R.id.rotateVertical) {
            AndroidSdk.track("编辑中旋转界面", "垂直翻转按钮", "", 1);
            if (rotatedBitmap == null) rotatedBitmap = bitmap;
            rotatedBitmap = BitmapTransform.flip(rotatedBitmap, 1, -1);
            imageView.setImageBitmap(rotatedBitmap);
        }
    }

    @Override
    protected void onSave() {
        super.onSave();
        // With no transform there is nothing new to store, so the step index stays as it was. The
        // screen closes either way.
        if (rotatedBitmap != null) {
            // The event is posted only when saveStep reports success, so listeners never get an
            // image that has no saved step file.
            if (EditStepManager.getInstance(this).saveStep(step, rotatedBitmap)) {
                EventBus.getDefault().post(new ImageEvent(rotatedBitmap));
            }
        }
        finish();
    }
}
