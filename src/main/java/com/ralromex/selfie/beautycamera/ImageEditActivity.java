/*
 * Shows one photo from the intent, scaled to fit the screen, and lets the user move back and
 * forward through edit steps kept by EditStepManager, hold a compare button to see the unedited
 * image, and save the current result. currentStep tracks which step is shown; 0 is the unedited
 * picture, and an ImageEvent from an edit screen moves it to the manager's newest step index.
 * Back, next, compare and save show an alpha of 0.5 when disabled and 1.0 when enabled, and save
 * reads that alpha to decide whether to act. Saving writes the bitmap beside the original under a
 * new timestamped name, registers it with the media store and the album cache, and returns its
 * PhotoInfo in the result intent.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.FrameManager;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.ralromex.selfie.beautycamera.view.MenuFooter;
import com.common.android.event.Event;
import com.common.android.event.ImageEvent;
import com.common.android.f.ImageStorage;
import com.common.android.f.Logger;
import com.common.android.f.MediaHelper;
import com.common.android.f.PermissionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片编辑Activity，点击特效，编辑，保存
 */

public class ImageEditActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Bitmap of the step now on screen. It is null until an edit arrives or a step loads, and save
     * writes a file only when it is set.
     */
    private Bitmap currentBitmap;
    /** The photo scaled to the screen: the base of the edit history. */
    private Bitmap scaledBitmap;
    /** Step on screen, 0 for the photo as opened. */
    private long currentStep = 0;
    private LinearLayout footerContainer;
    private LinearLayout secondFooterContainer;
    private LinearLayout headerLayout;
    private TextView saveButton;
    private LinearLayout backLayout;
    private LinearLayout nextLayout;
    private LinearLayout compareLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews finds the views and installs the history listeners, so it must run
        // before bindClickListeners, which uses saveButton.
        setContentView(R.layout.activity_image_edit);
        bindViews();
        bindClickListeners();

        // Posted so the footer menu is built only after footerContainer has been attached and laid
        // out.
        footerContainer.post(new Runnable() {
            @Override
            public void run() {
                setupFooterMenu();
            }
        });
        // Runs after the views are found because it posts work to contentContainer and draws into
        // imageView.
        readIntentPhoto();

        FrameManager.getInstance().loadFrames(this);
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.mImageView);
        footerContainer = (LinearLayout) findViewById(R.id.layoutFooterContainer);
        secondFooterContainer = (LinearLayout) findViewById(R.id.layoutFooterContainer2);
        headerLayout = (LinearLayout) findViewById(R.id.layout_head);
        saveButton = (TextView) findViewById(R.id.save);
        contentContainer = (FrameLayout) findViewById(R.id.container);
        backLayout = (LinearLayout) findViewById(R.id.edit_back);
        nextLayout = (LinearLayout) findViewById(R.id.edit_next);
        compareLayout = (LinearLayout) findViewById(R.id.edit_compare);
        // Every history control starts in the disabled look because no edit step exists yet.
        backLayout.setAlpha(0.5f);
        compareLayout.setAlpha(0.5f);
        nextLayout.setAlpha(0.5f);
        saveButton.setAlpha(0.5f);
        // Clears steps left by an earlier session so that step indexes start again from the
        // unedited picture.
        EditStepManager.getInstance(this).reset();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one, and does nothing at step 0. When loadStep returns null, the
                // manager's base bitmap (the scaled original) is shown instead. For example, from
                // step 2 it loads step 1 and currentStep becomes 1.
                if (currentStep != 0) {
                    currentBitmap = EditStepManager.getInstance(ImageEditActivity.this).loadStep(currentStep - 1);
                    currentStep--;
                    step = currentStep;
                    Log.e("rqy", "currentStep=" + currentStep + "--stepBitmap--" + currentBitmap);
                    if (currentBitmap != null) {
                        imageView.setImageBitmap(currentBitmap);
                    } else {
                        imageView.setImageBitmap(EditStepManager.getInstance(ImageEditActivity.this).getBitmap());
                    }
                    // The enable states follow the position. Back, compare and save are active
                    // above step 0, and next is active while currentStep is below the newest
                    // index. For example, at step 1 of 3, all four are active.
                    saveButton.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                    backLayout.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                    nextLayout.setAlpha(currentStep < EditStepManager.getInstance(ImageEditActivity.this).getStepIndex() ? 1.0f : 0.5f);
                    compareLayout.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only when a newer step exists. currentStep rises only if that step's
                // bitmap loads, so a missing step leaves the position unchanged.
                long newestStep = EditStepManager.getInstance(ImageEditActivity.this).getStepIndex();
                Log.e("rqy", "--totalStpe-" + newestStep + "--currentStep=" + currentStep);
                if (newestStep > currentStep) {
                    currentBitmap = EditStepManager.getInstance(ImageEditActivity.this).loadStep(currentStep + 1);
                    if (currentBitmap != null) {
                        imageView.setImageBitmap(currentBitmap);
                        currentStep++;
                        step = currentStep;
                    }
                    backLayout.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                    nextLayout.setAlpha(currentStep < EditStepManager.getInstance(ImageEditActivity.this).getStepIndex() ? 1.0f : 0.5f);
                    compareLayout.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                    saveButton.setAlpha(currentStep > 0 ? 1.0f : 0.5f);
                }
            }
        });
        // Pressing shows the unedited base bitmap and releasing reloads the current step. It
        // returns true to consume the press so that ACTION_UP is also delivered here. At step 0
        // nothing changes, since the original is already shown.
        compareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (currentStep != 0) {
                            imageView.setImageBitmap(EditStepManager.getInstance(ImageEditActivity.this).getBitmap());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (currentStep != 0) {
                            Bitmap bitmap = EditStepManager.getInstance(ImageEditActivity.this).loadStep(currentStep);
                            imageView.setImageBitmap(bitmap);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Back simply finishes. Save goes through onClick, which checks its alpha first.
     */
    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * A photo loads only when the intent carries a "photoInfo" parcelable; otherwise the image
     * view stays empty.
     */
    private void readIntentPhoto() {
        Intent intent = getIntent();
        if (intent != null) {
            photoInfo = intent.getParcelableExtra("photoInfo");
            if (photoInfo != null) {
                loadPhotoAndScale();
            }
        }
    }

    /**
     * Posted so the container has its size first. Wide images are capped to the screen width and
     * all others to the screen height, keeping the aspect ratio. Smaller images keep their size.
     * An exception while starting the load is printed and not rethrown.
     */
    private void loadPhotoAndScale() {
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageLoader.loadPoster(ImageEditActivity.this, imageView, photoInfo.originalUrl,
                            new ImageLoader.BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bit) {
                                    Log.e("rqy", "bit=" + bit.getWidth() + "--" + bit.getHeight());
                                    if (bit.getWidth() > bit.getHeight()) {
                                        int maxW = bit.getWidth();
                                        if (maxW > PermissionUtils.getScreenWidth(ImageEditActivity.this)) {
                                            maxW = PermissionUtils.getScreenWidth(ImageEditActivity.this);
                                        }
                                        // The height keeps the ratio, with the multiply done
                                        // before the divide. For example, 4000x3000 on a 1080-wide
                                        // screen gives 3000*1080/4000 = 810, so the result is
                                        // 1080x810.
                                        int h = bit.getHeight() * maxW / bit.getWidth();
                                        scaledBitmap = Bitmap.createScaledBitmap(bit, maxW, h, false);
                                    } else {
                                        int maxH = bit.getHeight();
                                        if (maxH > PermissionUtils.getScreenHeight(ImageEditActivity.this)) {
                                            maxH = PermissionUtils.getScreenHeight(ImageEditActivity.this);
                                        }

                                        int w = bit.getWidth() * maxH / bit.getHeight();
                                        scaledBitmap = Bitmap.createScaledBitmap(bit, w, maxH, false);
                                    }
                                    // 想办法干掉这个东西
                                    ViewAnimationUtils.animateVisibility(secondFooterContainer, false);
                                    // The scaled image becomes the manager's base bitmap, which
                                    // back and compare fall back to.
                                    EditStepManager.getInstance(ImageEditActivity.this).setBitmap(scaledBitmap);
                                    imageView.setImageBitmap(scaledBitmap);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The menu is inflated only once. removeAllViews clears whatever the container held before the
     * menu is added.
     */
    private void setupFooterMenu() {
        if (menuFooter == null) {
            menuFooter = (MenuFooter) LayoutInflater.from(this).inflate(R.layout.layout_menu_footer, null);
            menuFooter.setOnFooterMenuActionListener(this);
            footerContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerContainer.addView(menuFooter, params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.save) {
            // Ignored while the button shows the disabled alpha, that is, before any step exists
            // or after stepping back to 0.
            if (saveButton.getAlpha() == 0.5f) {
                return;
            }
            // With no current bitmap, nothing is written and no result is set, but history is
            // still reset and the activity closes.
            if (currentBitmap != null) {
                Intent resultIntent = new Intent();
                Bundle extras = new Bundle();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date date = new Date();
                String timeString = dateFormat.format(date);

                Logger.log("rqy", "photoInfo.originalUrl=" + photoInfo.originalUrl);

                // The file name between the last '/' and the last '.' is replaced with IMG_ and
                // the timestamp. For example, ".../Camera/abc.jpg" becomes
                // ".../Camera/IMG_<yyyyMMdd_HHmmss>.jpg". The original URL needs a '/' before a
                // '.', or substring throws.
                int start = photoInfo.originalUrl.lastIndexOf("/");
                int end = photoInfo.originalUrl.lastIndexOf(".");
                String newPath = photoInfo.originalUrl.substring(0, start + 1) + "IMG_" + timeString
                        + photoInfo.originalUrl.substring(end);

                // Describes the saved file. The thumbnail uses the same path, and the folder is
                // copied so the entry joins the original's album list.
                PhotoInfo newPhotoInfo = new PhotoInfo();
                newPhotoInfo.originalUrl = newPath;
                newPhotoInfo.name = new File(newPath).getName();
                newPhotoInfo.width = currentBitmap.getWidth();
                newPhotoInfo.height = currentBitmap.getHeight();
                newPhotoInfo.thumbnailUrl = newPath;
                newPhotoInfo.folder = photoInfo.folder;
                newPhotoInfo.type = 1003;
                newPhotoInfo.date = date.getTime();

                extras.putParcelable("newPhotoInfo", newPhotoInfo);
                resultIntent.putExtra("savePic", extras);
                //保存文件
                ImageStorage.saveBitmap(currentBitmap, newPath, 100);
                // The bitmap is written at quality 100 and then added to the media store under the
                // same name with .jpg and the current time; a private photo's edit stays out of it.
                if (!TextUtils.equals(newPhotoInfo.folder, ".Privacy")) MediaHelper.insertImage(getContentResolver(), "IMG_" + timeString + ".jpg",
                        date.getTime(), null, 0, (int) new File(newPath).length(), newPath, currentBitmap.getWidth(),
                        currentBitmap.getHeight());
                //更新缓存
                // A private photo's edit joins the private list, which the album map does not hold.
                ArrayList<PhotoInfo> photoInfos = TextUtils.equals(newPhotoInfo.folder, ".Privacy") ? AlbumCache.getInstance().getPrivacyPhotos()
                        : AlbumCache.getInstance().getAlbumPhotos().get(newPhotoInfo.folder);
                // Inserted at index 0 so the new photo comes first in its folder's cached list.
                // This expects the folder to already be in the cache map, or to be the private one.
                photoInfos.add(0, newPhotoInfo);
                AlbumCache.getInstance().setDataChanged(true);

                ImageLoader.evictFromCache(photoInfo.originalUrl);

                //释放压缩后的bitmap
                scaledBitmap.recycle();
                // The scaled image is released here because the activity finishes right after.
                System.gc();

                setResult(RESULT_OK, resultIntent);
            }
            // Runs on both the saved and unsaved paths so that the next editing session starts
            // clean.
            EditStepManager.getInstance(this).reset();
            finish();
        }
    }

    @Override
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        if (event instanceof ImageEvent) {
            currentStep = EditStepManager.getInstance(ImageEditActivity.this).getStepIndex();
            // the next tool starts from the step on screen
            step = currentStep;
            currentBitmap = ((ImageEvent) event).bitmap;
            imageView.setImageBitmap(currentBitmap);

            nextLayout.setAlpha(0.5f);
            backLayout.setAlpha(1.0f);
            compareLayout.setAlpha(1.0f);
            saveButton.setAlpha(1.0f);
        }
    }
}
