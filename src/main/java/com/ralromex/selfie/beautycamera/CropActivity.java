/*
 * Lets the user crop the inherited bitmap in a CropImageView, picking from nine aspect-ratio
 * presets in a horizontally scrolling menu. initViews first resizes or pads the crop view based on
 * the screen and bitmap size, then loads the bitmap in free mode. On save, the cropped bitmap is
 * stored as this edit step, and an ImageEvent is posted only if the store succeeds.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.tool.ScreenUtils;
import com.ralromex.selfie.beautycamera.tool.crop.CropImageView;
import com.common.android.event.ImageEvent;
import com.common.android.f.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 裁剪
 */
public class CropActivity extends EditStepBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crop_activity);
    }

    private LinearLayout cropContainer;
    private HorizontalScrollView cropScroll;
    private CropImageView cropImageView;
    /**
     * Parallel to titleRes. An index here is also the position that picks the preset in
     * buildCropMenu's click handler, so both arrays must keep the same length and order.
     */
    private final int[] iconRes = new int[] { R.mipmap.album_free, R.mipmap.album_one_to_one, R.mipmap.album_two_to_three,
            R.mipmap.album_three_to_two, R.mipmap.album_three_to_four, R.mipmap.album_four_to_three,
            R.mipmap.album_nine_to_six, R.mipmap.album_six_to_nine, R.mipmap.album_crop_gold};
    private final int[] titleRes = new int[] { R.string.album_crop_free, R.string.album_crop_1to1, R.string.album_crop_2to3,
            R.string.album_crop_3to2, R.string.album_crop_3to4, R.string.album_crop_4to3,
            R.string.album_crop_9to16, R.string.album_crop_16to9, R.string.album_crop_gold };

    @Override
    public void initViews() {
        super.initViews();
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropScroll = (HorizontalScrollView) findViewById(R.id.layoutCropScrollContainer);
        cropContainer = (LinearLayout) findViewById(R.id.layoutCropContainer);
        // Each menu item is a fifth of the screen wide, so the nine items overflow and scroll. On
        // a 1080 px screen each item is 216 px, 1944 px in total.
        buildCropMenu(ScreenUtils.getScreenWidth(this) / 5);

        final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int topHeight = PermissionUtils.dipToPx(this, 56.0F);
        int bottomHeight = PermissionUtils.dipToPx(this, 76.0F);
        // The space left for the photo is the screen height minus a 56 dp top bar and a 76 dp
        // bottom bar. At density 3 on a 1920 px screen that is 1920 - 168 - 228 = 1524 px.
        final int photoHeight = screenHeight - topHeight - bottomHeight;
        // Measured once the image view is laid out: before that its height is 0.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // If the image view is taller than that space and the bitmap is portrait, the crop view
                // gets 60 dp top and 69 dp bottom margins.
                if(imageView.getHeight() > photoHeight) {
                    if(bitmap.getHeight() > bitmap.getWidth()) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
                        layoutParams.setMargins(0, PermissionUtils.dipToPx(CropActivity.this, 60.0F), 0, PermissionUtils.dipToPx(CropActivity.this, 69.0F));
                        cropImageView.setLayoutParams(layoutParams);
                    }
                } else {
                    // A bitmap under 70% of the screen in both directions gets a view enlarged to 70% of
                    // the screen. On 1080x1920 that is 756x1344.
                    if((bitmap.getWidth() < screenWidth * 0.7f) && (bitmap.getHeight() < screenHeight * 0.7)) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
                        layoutParams.width = (int) (screenWidth * 0.7f);
                        layoutParams.height = (int)(screenHeight * 0.7f);
                        cropImageView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        cropImageView.setImageBitmap(bitmap);
        // Starts in free mode, matching menu item 0.
        cropImageView.setFreeAspectRatio();
    }

    private void buildCropMenu(int width) {
        for (int i = 0, len = iconRes.length; i < len; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_common_menu_footer_item, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView iconImg = (ImageView) v.findViewById(R.id.icon);
            TextView titleTv = (TextView) v.findViewById(R.id.title);
            iconImg.setImageResource(iconRes[i]);
            titleTv.setText(titleRes[i]);
            // Copied into a final local so each listener keeps its own index rather than the
            // loop's final value.
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click logs a tracking event through AndroidSdk.track before applying
                    // the preset.
                    if (0 == position) {//自由按钮
                        AndroidSdk.track("编辑中裁剪界面", "自由", "", 1);
                        cropFree();
                    } else if (1 == position) {//1：1按钮
                        AndroidSdk.track("编辑中裁剪界面", "1:1按钮", "", 1);
                        cropOneToOne();
                    } else if (2 == position) {//2：3按钮
                        AndroidSdk.track("编辑中裁剪界面", "2:3按钮", "", 1);
                        cropTwoToThree();
                    } else if (3 == position) {//3：2按钮
                        AndroidSdk.track("编辑中裁剪界面", "3:2按钮", "", 1);
                        cropThreeToTwo();
                    } else if (4 == position) {//3：4按钮
                        AndroidSdk.track("编辑中裁剪界面", "3:4按钮", "", 1);
                        cropThreeToFour();
                    } else if (5 == position) {//4：3按钮
                        AndroidSdk.track("编辑中裁剪界面", "4:3按钮", "", 1);
                        cropFourToThree();
                    } else if (6 == position) {//9：16按钮
                        AndroidSdk.track("编辑中裁剪界面", "9:16按钮", "", 1);
                        cropNineToSixteen();
                    } else if (7 == position) {//16：9按钮
                        AndroidSdk.track("编辑中裁剪界面", "16:9按钮", "", 1);
                        cropSixteenToNine();
                    } else if (8 == position) {//黄金比例按钮
                        AndroidSdk.track("编辑中裁剪界面", "黄金比例按钮", "", 1);
                        cropGold();
                    }

                }
            });
            cropContainer.addView(v, param);
        }
    }


    /**
     * 自由按钮
     */
    public void cropFree() {
        cropImageView.setFreeAspectRatio();
    }

    /**
     * 1：1按钮
     */
    public void cropOneToOne() {
        // All presets pass the ratio as two scaled integers; 10:10 is 1:1.
        cropImageView.setAspectRatio(10, 10);
    }

    /**
     * 2：3按钮
     */
    public void cropTwoToThree() {
        cropImageView.setAspectRatio(20, 30);
    }

    /**
     * 3：2按钮
     */
    public void cropThreeToTwo() {
        cropImageView.setAspectRatio(30, 20);
    }

    /**
     * 3：4按钮
     */
    public void cropThreeToFour() {
        cropImageView.setAspectRatio(30, 40);
    }

    /**
     * 4：3按钮
     */
    public void cropFourToThree() {
        cropImageView.setAspectRatio(40, 30);
    }

    /**
     * 9：16按钮
     */
    public void cropNineToSixteen() {
        cropImageView.setAspectRatio(90, 160);
    }

    /**
     * 16：9按钮
     */
    public void cropSixteenToNine() {
        cropImageView.setAspectRatio(160, 90);
    }

    /**
     * 黄金比例按钮
     */
    public void cropGold() {
        // 61:100 makes the width 0.61 of the height, close to 1/1.618.
        cropImageView.setAspectRatio(61, 100);
    }

    @Override
    protected void onSave() {
        super.onSave();
        // The result of getCroppedImage is saved as is, and finish runs whether or not saveStep
        // succeeds.
        Bitmap dst_bitmap = cropImageView.getCroppedImage();
        if(EditStepManager.getInstance(this).saveStep(step, dst_bitmap)) {
            EventBus.getDefault().post(new ImageEvent(dst_bitmap));
        }
        finish();
    }
}
