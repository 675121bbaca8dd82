/*
 * Base for single-tool editor screens. onCreate reads the photoInfo and step extras, picks the
 * starting bitmap from EditStepManager and forces a full-screen window, and initViews binds the
 * shared image, back and save views. Subclasses work on bitmap and override onSave and
 * onImageClicked; back just finishes without saving.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

//图片编辑基础Activity
public abstract class EditStepBaseActivity extends BaseActivity {

    protected ImageView imageView = null;
    protected PhotoInfo photoInfo = null;//图片信息
    protected Bitmap bitmap = null;
    protected long step = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        photoInfo = intent.getParcelableExtra("photoInfo");
        if (photoInfo == null) {
            finish();
        }
        step = intent.getLongExtra("step", 0);
        // Step 0, also the value when the extra is absent, means the current image from
        // getBitmap(); any other value goes to loadStep, so the caller's step decides which stored
        // image is edited.
        if (step == 0) {
            bitmap = EditStepManager.getInstance(this).getBitmap();
        } else {
            bitmap = EditStepManager.getInstance(this).loadStep(step);
        }
        //隐藏状态栏
        Window window = getWindow();
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // super.onCreate runs last, so the no-title request, the fullscreen flags and the fields
        // above are all in place before BaseActivity's own setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = (ImageView) findViewById(R.id.imageView);
        // Each view is bound only if the subclass layout contains its id, so a layout may omit the
        // image, back or save view.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClicked();
                }
            });
        }
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        View save = findViewById(R.id.save);
        if (save != null) {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSave();
                }
            });
        }
    }

    protected void onImageClicked() {

    }

    protected void onSave() {
    }
}
