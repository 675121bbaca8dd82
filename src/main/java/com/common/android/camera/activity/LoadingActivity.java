/*
 * Startup permission screen with four rows (camera, storage, audio recording and location) that
 * forwards to CameraActivity. It leaves once camera and storage are granted, the privacy box is
 * ticked and this is not the first run. updatePermissionState is the hub: onCreate, onResume and
 * permission results all call it to repaint the rows and decide whether to leave. The intro runs
 * animateTitle, then animateDesc, then animateStep for each row, and ends in
 * requestAllPermissions. The Go button's alpha doubles as its enabled state, and mainLaunched
 * limits CameraActivity to one start.
 */
package com.common.android.camera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.permission.PermissionsFactory;
import com.ralromex.selfie.beautycamera.R;
import com.common.android.activity.BaseActivity;
import com.common.android.f.PermissionUtils;
import com.common.android.f.Logger;
import com.common.android.f.AppSettings;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    private View titleView, descView;
    private View cameraLayout, storageLayout, recordLayout, locationLayout;
    private View cameraLeftIcon, storageLeftIcon, recordLeftIcon, locationLeftIcon;
    private ImageView cameraRightIcon, storageRightIcon, recordRightIcon, locationRightIcon;
    private ImageView cameraStatusImage, storageStatusImage, recordStatusImage, locationStatusImage;
    private CheckBox agreeCheckBox;
    private ImageView goButton;

    /**
     * Parallel arrays indexed by row, built in initViews in the order camera, storage, record,
     * location; animateStep walks them by this index.
     */
    private View[] leftLayouts;
    private View[] leftIcons;
    private View[] rightIcons;
    private final int startDelayMs = 800;
    private final int stepDurationMs = 800;
    private final int stepOffsetMs = 600;

    private boolean storagePermitted = false;
    private boolean cameraPermitted = false;

    /**
     * Cleared when updatePermissionState decides to leave, so onCreate skips the intro once the
     * first check has already launched CameraActivity.
     */
    private boolean showIntro = true;
    /**
     * Set on the first goToMainActivity call, so later calls from the delayed post, the Go button
     * or a repeated onResume do nothing.
     */
    private boolean mainLaunched = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionUtils.isReady()) {
            goToMainActivity();
            return;
        }
        setContentView(R.layout.activity_loading);
        // Passing false means that if everything is already in place at creation, the screen
        // leaves at once instead of after the delay.
        updatePermissionState(false);
        if (showIntro) {
            animateTitle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks after returning from a permission dialog or the settings screen; passing true
        // makes a passing check leave after 3000 ms.
        updatePermissionState(true);
    }

    /**
     * Expects initViews to have bound the views. Only camera and storage gate leaving; the audio
     * and location rows are painted but never required. Every failing path dims Go to 0.5.
     */
    private void updatePermissionState(boolean delayedDismiss) {
        refreshDeniedPermissions();
        cameraPermitted = hasPermission(this, Manifest.permission.CAMERA);
        if (cameraPermitted) {
            cameraStatusImage.setImageResource(R.mipmap.permission_camera);
            cameraRightIcon.setImageResource(R.mipmap.permission_finish);
        } else {
            cameraStatusImage.setImageResource(R.mipmap.permission_no_camera);
            cameraRightIcon.setImageResource(R.mipmap.permission_unfinish);
            goButton.setAlpha(0.5f);
        }
        // Storage counts as granted only when both write and read are held.
        storagePermitted = hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storagePermitted) {
            storageStatusImage.setImageResource(R.mipmap.permission_camera);
            storageRightIcon.setImageResource(R.mipmap.permission_finish);
        } else {
            storageStatusImage.setImageResource(R.mipmap.permission_no_camera);
            storageRightIcon.setImageResource(R.mipmap.permission_unfinish);
        }
        // is_first defaults to true and is written as false on the first pass. So on a first
        // launch onCreate sees true and cannot leave, while the onResume call right after sees
        // false and may leave after the delay.
        boolean first = AppSettings.getInstance(this).getBoolean("is_first", true);
        if (first) {
            AppSettings.getInstance(this).put("is_first", false);
        }
        if (hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            recordStatusImage.setImageResource(R.mipmap.permission_camera);
            recordRightIcon.setImageResource(R.mipmap.permission_finish);
        } else {
            recordStatusImage.setImageResource(R.mipmap.permission_no_camera);
            recordRightIcon.setImageResource(R.mipmap.permission_unfinish);
        }

        if (hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationStatusImage.setImageResource(R.mipmap.permission_camera);
            locationRightIcon.setImageResource(R.mipmap.permission_finish);
        } else {
            locationStatusImage.setImageResource(R.mipmap.permission_no_camera);
            locationRightIcon.setImageResource(R.mipmap.permission_unfinish);
        }

        if (cameraPermitted && storagePermitted && !first && agreeCheckBox.isChecked()) {
            showIntro = false;
            goButton.setAlpha(1f);
            if (delayedDismiss) {
                // A screen left or hidden meanwhile is not handed over; onResume checks again.
                cameraStatusImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused) {
                            goToMainActivity();
                        }
                    }
                }, 3000);
            } else {
                goToMainActivity();
            }
        } else {
            goButton.setAlpha(0.5f);
        }
    }

    /**
     * Slides the title up 150 px into place while fading alpha from 0.3 to 1 over 800 ms, then
     * chains to animateDesc.
     */
    private void animateTitle() {
        AnimatorSet titleAnimator = new AnimatorSet();

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(titleView, "translationY", 150F, 0F);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(titleView, "alpha", 0.3F, 1F);

        titleAnimator.play(slideUp).with(fadeIn);

        titleAnimator.setDuration(800);
        titleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        titleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateDesc();
            }
        });
        titleAnimator.start();
    }

    /**
     * Same slide and fade for the description. It starts row 0 only if PermissionUtils.isReady()
     * still holds at the end; otherwise the chain stops here.
     */
    private void animateDesc() {
        AnimatorSet descAnimator = new AnimatorSet();

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(descView, "translationY", 150F, 0F);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(descView, "alpha", 0.3F, 1F);

        descAnimator.play(slideUp).with(fadeIn);

        descAnimator.setDuration(800);
        descAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (PermissionUtils.isReady()) {
                    animateStep(0);
                }
            }
        });
        descAnimator.start();
    }

    /**
     * Slides row next in and schedules row next + 1 100 ms after it ends. Any index outside
     * leftLayouts calls requestAllPermissions instead. With four rows the calls run 0, 1, 2, 3,
     * and then 4 triggers the request, about 4 × (600 + 100) = 2800 ms after the description ends.
     */
    public void animateStep(final int next) {
        if (next < 0 || next >= leftLayouts.length) {
            requestAllPermissions();
            return;
        }

        leftLayouts[next].setAlpha(1);
        AnimatorSet step = new AnimatorSet();

        // Starting at -getLeft() puts the icon at its parent's left edge; with getLeft() 40 it
        // starts at -40 and slides to 0.
        int offsetX1 = leftIcons[next].getLeft();
        ObjectAnimator leftSlide = ObjectAnimator.ofFloat(leftIcons[next], "translationX", -offsetX1, 0F);

        // The icon starts at screenWidth - getRight(); with a 1080 px screen and getRight() 1000
        // it starts 80 px to the right and slides back to 0.
        int screenWidth = PermissionUtils.getScreenWidth(this);
        int offsetX2 = rightIcons[next].getRight();
        ObjectAnimator rightSlide = ObjectAnimator.ofFloat(rightIcons[next], "translationX", screenWidth - offsetX2, 0F);

        step.play(leftSlide).with(rightSlide);
        step.setDuration(600);
        step.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateStep(next + 1);
                    }
                }, 100);
            }
        });
        step.start();
    }

    /**
     * Binds the views and builds the row arrays; the tick icons and Go all share this activity's
     * onClick. The privacy box is restored from agree_privacy, which defaults to true.
     */
    @Override
    public void initViews() {
        TextView readPolicy = findView(R.id.read_policy);
        readPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        readPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri policyUrl = Uri.parse("https://policy.example/privacy");
                intent.setData(policyUrl);
                // If no activity can show the policy page, the exception is caught and a no_browse
                // toast is shown.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(LoadingActivity.this, getString(R.string.no_browse), Toast.LENGTH_SHORT).show();
                }
            }
        });
        titleView = findView(R.id.loading_title);
        descView = findView(R.id.loading_desc);
        cameraStatusImage = findView(R.id.permission_camera_img);
        storageStatusImage = findView(R.id.permission_read_write_img);
        recordStatusImage = findView(R.id.permission_record_img);
        locationStatusImage = findView(R.id.permission_location_img);

        cameraLayout = findView(R.id.layout_permission_camera);
        cameraLeftIcon = findView(R.id.permission_camera_left);
        cameraRightIcon = findView(R.id.permission_camera_right);

        storageLayout = findView(R.id.layout_permission_read_write);
        storageLeftIcon = findView(R.id.permission_read_write_left);
        storageRightIcon = findView(R.id.permission_read_write_right);

        recordLayout = findView(R.id.layout_permission_record);
        recordLeftIcon = findView(R.id.permission_record_left);
        recordRightIcon = findView(R.id.permission_record_right);

        locationLayout = findView(R.id.layout_permission_location);
        locationLeftIcon = findView(R.id.permission_location_left);
        locationRightIcon = findView(R.id.permission_location_right);

        leftLayouts = new View[]{cameraLayout, storageLayout, recordLayout, locationLayout};
        leftIcons = new View[]{cameraLeftIcon, storageLeftIcon, recordLeftIcon, locationLeftIcon};
        rightIcons = new View[]{cameraRightIcon, storageRightIcon, recordRightIcon, locationRightIcon};

        for (View icon : rightIcons) {
            icon.setOnClickListener(this);
        }

        goButton = findView(R.id.loading_go);
        goButton.setOnClickListener(this);
        agreeCheckBox = findView(R.id.permission_read);
        boolean agreePrivacy = AppSettings.getInstance(this).getBoolean("agree_privacy", true);
        agreeCheckBox.setChecked(agreePrivacy);
        // Each toggle is saved at once. Ticking enables Go only when camera and storage are
        // already granted; this path skips the first-run check and never leaves by itself.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance(LoadingActivity.this).put("agree_privacy", isChecked);
                if (isChecked && cameraPermitted && storagePermitted) {
                    goButton.setAlpha(1.0f);
                } else {
                    goButton.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 123, the one requestLocationPermission uses, is handled; the grant
        // results are not read, and the state is re-derived with the delayed exit.
        if (requestCode == 123) {
            Logger.log("dbg", "LoadingActivity--onRequestPermissionsResult");
            updatePermissionState(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tick icons follow one rule: if isNotPermanentlyDenied holds, ask again; else if
        // isNotDenied holds, open app settings; otherwise the tap does nothing. For the storage
        // and location pairs, either permission passing a test is enough.
        switch (v.getId()) {
            case R.id.permission_camera_right:
                if (isNotPermanentlyDenied(Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                } else if (isNotDenied(Manifest.permission.CAMERA)) {
                    openAppSettings();
                }
                break;
            case R.id.permission_read_write_right:
                if (isNotPermanentlyDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || isNotPermanentlyDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermissions();
                } else if (isNotDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || isNotDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openAppSettings();
                }
                break;
            case R.id.permission_record_right:
                if (isNotPermanentlyDenied(Manifest.permission.RECORD_AUDIO)) {
                    requestPermission(Manifest.permission.RECORD_AUDIO);
                } else if (isNotDenied(Manifest.permission.RECORD_AUDIO)) {
                    openAppSettings();
                }
                break;
            case R.id.permission_location_right:
                if (isNotPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION)
                        || isNotPermanentlyDenied(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestLocationPermission();
                } else if (isNotDenied(Manifest.permission.ACCESS_FINE_LOCATION)
                        || isNotDenied(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    openAppSettings();
                }
                break;
            case R.id.loading_go:
                // Exact comparison works because alpha is only ever set to exactly 1f or 0.5f; at
                // 0.5 the tap is ignored.
                if (goButton.getAlpha() == 1f)
                    goToMainActivity();
                break;
        }
    }

    /**
     * Asks for fine and coarse location together under code 123, and only when
     * PermissionUtils.isReady() is true.
     */
    private void requestLocationPermission() {
        if (PermissionUtils.isReady()) {
            PermissionsFactory.create(this)
                    .requestCode(123)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request();
        }
    }

    private void goToMainActivity() {
        if (!mainLaunched) {
            mainLaunched = true;
            Logger.log("dbg", "goToMainActivity");
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from CameraActivity does not return to it.
            finish();
        }
    }
}
