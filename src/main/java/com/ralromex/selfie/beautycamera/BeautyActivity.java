/*
 * Applies one GPUImage filter to the bitmap that EditStepBaseActivity provides, with two seek bars
 * feeding new values into that filter and re-rendering on every change. On save, the rendered
 * bitmap is stored as this edit step; only if that store succeeds is an ImageEvent holding it
 * posted, and the screen closes either way.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.common.android.event.ImageEvent;
import com.xw.repo.BubbleSeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImageBeautyFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * 美白、磨皮
 */
public class BeautyActivity extends EditStepBaseActivity implements View.OnClickListener{

    private GPUImageView gpuImageView;
    /**
     * Replaced in initViews after the listeners are registered. They read this field when they
     * fire, so they act on the replacement.
     */
    private GPUImageBeautyFilter filter = new GPUImageBeautyFilter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_beauty_activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        /***磨皮、美白布局***/
        BubbleSeekBar whiten = (BubbleSeekBar) findViewById(R.id.whiten);
        whiten.getConfigBuilder().max(100.0F).min(0.0F).build();
        // Both bars start at 30.
        whiten.setProgress(30.0F);
        whiten.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat) {
                long start = System.currentTimeMillis();
                // The whiten value goes to setWhitening unscaled, and each change re-renders the view
                // straight away.
                filter.setWhitening(progress);
                gpuImageView.requestRender();
                Log.e("rqy", "time=" + (System.currentTimeMillis()-start));
            }
        });

        BubbleSeekBar smooth = (BubbleSeekBar) findViewById(R.id.smooth);
        smooth.getConfigBuilder().max(100.0F).min(0.0F).build();
        smooth.setProgress(30.0F);
        smooth.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat) {
                // The smooth value is scaled by 0.2 before setSmoothing, so 30 becomes 6.0 and 100
                // becomes 20.0.
                filter.setSmoothing(progress * 0.2f);
                gpuImageView.requestRender();
            }
        });

        filter = new GPUImageBeautyFilter();
        filter.setSmoothing(6.0F);
        filter.setWhitening(30.0F);

        gpuImageView = (GPUImageView) findViewById(R.id.gpu_img);
        // Built from the inherited bitmap's width and height before the image and filter are set.
        gpuImageView.mForceSize = new GPUImageView.Size(bitmap.getWidth(), bitmap.getHeight());
        gpuImageView.setImage(bitmap);
        gpuImageView.setFilter(filter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onSave() {
        super.onSave();
        try {
            Bitmap dst_bitmap = gpuImageView.capture();
            // A null render skips the save, and the event is posted only when saveStep returns
            // true. finish runs on every path, including after an InterruptedException.
            if (dst_bitmap != null) {
                if (EditStepManager.getInstance(this).saveStep(step, dst_bitmap)) {
                    EventBus.getDefault().post(new ImageEvent(dst_bitmap));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }
}
