/*
 * Filter editor: choosing an entry in the LvJingView renders the step's original bitmap through a
 * filter picked by the entry's type and curve file and shows the result, and save stores that result
 * under the incoming step.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.android.client.AndroidSdk;
import com.common.android.event.ImageEvent;
import com.common.android.sticker.FilterEntity;
import com.common.android.view.LvJingView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;

import org.greenrobot.eventbus.EventBus;

public class FilterActivity extends EditStepBaseActivity {

    private GPUImage gpuImage = null;
    private Bitmap filteredBitmap = null;
    private GPUImageMovieWriter gpuFilter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        gpuImage = new GPUImage(this);
        // Created once and reused for every selection, together with the entry's own filter.
        gpuFilter = new GPUImageMovieWriter();
    }

    @Override
    public void initViews() {
        super.initViews();
        //滤镜相关设置
        LvJingView lvJingView = (LvJingView) findViewById(R.id.layoutFilter);
        lvJingView.setVisibility(View.VISIBLE);
        lvJingView.setOnLvJingItemClickListener(new LvJingView.OnLvJingItemClickListener() {
            @Override
            public void onLvJingItemSelected(FilterEntity filterEntity) {
                Log.e("rqy", "filterEntity=" + filterEntity);
                // A null entry clears filteredBitmap and shows the original bitmap again, so a
                // later save writes nothing.
                if (filterEntity == null) {
                    filteredBitmap = null;
                    imageView.setImageBitmap(bitmap);
                } else {
                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    filterGroup.addFilter(GPUImageFilterTools.createFilterForType(FilterActivity.this, filterEntity.type, filterEntity.filterArgs));
                    AndroidSdk.track("编辑界面", "滤镜按钮", filterEntity.title, 1);
                    filterGroup.addFilter(gpuFilter);
                    // The source is always the unfiltered bitmap, never the previous result, so
                    // switching entries replaces the effect instead of stacking it.
                    gpuImage.setImage(bitmap);
                    gpuImage.setFilter(filterGroup);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                    imageView.setImageBitmap(filteredBitmap);
                }
            }
        });
    }

    @Override
    protected void onSave() {
        // Saving happens only if a filter was applied; finish runs either way, and the ImageEvent
        // is created only when saveStep reports success.
        if (filteredBitmap != null) {
            if (EditStepManager.getInstance(this).saveStep(step, filteredBitmap)) {
                EventBus.getDefault().post(new ImageEvent(filteredBitmap));
            }
        }
        finish();
    }
}
