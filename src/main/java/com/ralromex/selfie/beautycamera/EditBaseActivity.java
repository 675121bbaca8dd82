/*
 * Base for the full-screen editing screen that reacts to the footer menu. Each menu callback
 * starts one editor activity and hands it the current photoInfo and step under the extras keys
 * "photoInfo" and "step". The editors read back those same keys, so the key strings and value
 * types must stay matched on both sides. Nothing here assigns photoInfo or step, so editors
 * receive whatever a subclass has stored when the item is tapped, or null and 0 before that.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.view.MenuFooter;

//图片编辑基础Activity
public abstract class EditBaseActivity extends BaseActivity implements
        MenuFooter.OnFooterMenuActionListener {

    protected ImageView imageView = null;
    protected TextView titleView = null;
    protected FrameLayout contentContainer = null;
    protected LinearLayout topBar = null;
    protected LinearLayout bottomBar = null;
    protected LinearLayout leftPanel = null;
    protected LinearLayout rightPanel = null;
    protected LinearLayout toolPanel = null;
    protected LinearLayout subPanel = null;
    protected PhotoInfo photoInfo = null;//图片信息
    protected MenuFooter menuFooter = null;

    protected Bitmap bitmap = null;
    protected BitmapFactory.Options decodeOptions = null;
    /**
     * Edit step identifier forwarded to every editor; the default 0 makes an EditStepBaseActivity
     * editor start from EditStepManager.getBitmap() instead of loading a saved step.
     */
    protected long step = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature below must still run before any content view is attached, so
        // subclasses should call setContentView only after this super call returns.
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        Window window = getWindow();
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing FLAG_FULLSCREEN as both value and mask sets only that bit, hiding the status bar
        // without changing other window flags.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStickersClick() {
        // Every tap starts a new editor instance while this activity stays on the back stack, so
        // the editor's finish returns here.
        Intent stickyIntent = new Intent(EditBaseActivity.this, StickyActivity.class);
        stickyIntent.putExtra("photoInfo", photoInfo);
        stickyIntent.putExtra("step", step);
        startActivity(stickyIntent);
    }

    @Override
    public void onFilterClick() {
        Intent filterIntent = new Intent(EditBaseActivity.this, FilterActivity.class);
        filterIntent.putExtra("photoInfo", photoInfo);
        filterIntent.putExtra("step", step);
        startActivity(filterIntent);
    }

    @Override
    public void onPosterClick() {
        Intent frameIntent = new Intent(EditBaseActivity.this, FrameActivity.class);
        frameIntent.putExtra("photoInfo", photoInfo);
        frameIntent.putExtra("step", step);
        startActivity(frameIntent);
    }

    @Override
    public void onCutClick() {
        Intent cropIntent = new Intent(EditBaseActivity.this, CropActivity.class);
        cropIntent.putExtra("photoInfo", photoInfo);
        cropIntent.putExtra("step", step);
        startActivity(cropIntent);
    }

    @Override
    public void onMosaicClick() {
        Intent mosaicIntent = new Intent(EditBaseActivity.this, MosaicActivity.class);
        mosaicIntent.putExtra("photoInfo", photoInfo);
        mosaicIntent.putExtra("step", step);
        startActivity(mosaicIntent);
    }

    @Override
    public void onRotateClick() {
        Intent rotateIntent = new Intent(EditBaseActivity.this, RotateActivity.class);
        rotateIntent.putExtra("photoInfo", photoInfo);
        rotateIntent.putExtra("step", step);
        startActivity(rotateIntent);
    }

    @Override
    public void onBeautyClick() {
        Intent beautyIntent = new Intent(EditBaseActivity.this, BeautyActivity.class);
        beautyIntent.putExtra("photoInfo", photoInfo);
        beautyIntent.putExtra("step", step);
        startActivity(beautyIntent);
    }
}
