/*
 * Runs a camera screen that opens the hardware camera through CameraHolder, draws its preview
 * through a GPUImage filter chain on a GLSurfaceView, and captures photos or videos with an
 * optional filter and sticker. onResume rebuilds the GL surface and filter chain and then opens
 * the camera. onPause releases the camera, stops any recording and unregisters the sensors. A
 * photo runs through onCapture (location, JPEG rotation, optional countdown and screen flash),
 * then takePicture, whose JPEG goes to CaptureTask to be decoded, filtered, combined with the
 * sticker, saved and added to the media store. captureBusy, zoomState/pendingZoom and
 * messageHandler are shared across these paths, and the user's choices are read from AppSettings
 * keys such as flash_mode, take_time and auto_security.
 */
package com.common.android.camera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.AlbumActivity;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.BitmapUtils;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.common.android.activity.BaseActivity;
import com.common.android.camera.callback.UriCallback;
import com.common.android.camera.callback.VideoSaveTask;
import com.common.android.camera.helper.CameraUtils;
import com.common.android.camera.helper.CountDownTimer;
import com.common.android.camera.helper.LightSensor;
import com.common.android.camera.helper.LocationHelper;
import com.common.android.camera.helper.ScreenBrightness;
import com.common.android.camera.view.CameraGrid;
import com.common.android.camera.view.CaptureButton;
import com.common.android.camera.view.CaptureListener;
import com.common.android.camera.zoom.RenderOverlay;
import com.common.android.camera.zoom.ZoomController;
import com.common.android.camera.zoom.ZoomHelper;
import com.common.android.event.EmptyEvent;
import com.common.android.event.Event;
import com.common.android.event.FlagEvent;
import com.common.android.event.StatusMessageEvent;
import com.common.android.exif.ExifData;
import com.common.android.exif.ExifRational;
import com.common.android.exif.ExifTag;
import com.common.android.sticker.FilterEntity;
import com.common.android.f.AppHelper;
import com.common.android.f.AppSettings;
import com.common.android.f.DebouncedClickListener;
import com.common.android.f.ExifHelper;
import com.common.android.f.Logger;
import com.common.android.f.MediaHelper;
import com.common.android.f.PermissionUtils;
import com.common.android.f.ThumbnailLoader;
import com.common.android.e.ProfileHelper;
import com.common.android.view.LvJingView;
import com.common.android.view.TieZhiView;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.util.CameraHelper;

/**
 * Receives sensor events for the compass heading, view clicks, capture-button callbacks
 * (onCapture, onRecordStart, onRecordEnd and the audio-permission hooks) and zoom-controller
 * callbacks (onSingleTap, onSwipe, onScale).
 */
public class CameraActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        CaptureListener, ZoomController.ZoomControllerListener, ZoomController.ZoomTouchListener {
    public CaptureButton captureButton;
    public LvJingView lvjingView;
    public GLSurfaceView glSurfaceView;
    /**
     * Profile chosen in onRecordStart for the current camera id at QUALITY_HIGH; its fileFormat
     * decides the video file extension and MIME type.
     */
    CamcorderProfile camcorderProfile;
    /**
     * Path ending in ".tmp" that prepareVideoFile builds; the movie writer records into it and
     * saveVideo receives it together with videoValues.
     */
    private String tempVideoPath;
    /**
     * True from onRecordStart until the delayed stop in onRecordEnd or the stop in onPause; the
     * flag keeps a second start from opening another recording.
     */
    private boolean recording = false;
    private GPUImage gpuImage;
    /**
     * Movie writer that sits last in every filter group, so it receives frames after the selected
     * filter. It is created once and reused when onResume rebuilds the chain.
     */
    private GPUImageMovieWriter noOpFilter;
    private TextView tipView;
    private RelativeLayout mainLayout;
    private ImageView flashButton;
    private ImageView timerButton;
    private ImageView galleryButton;
    private CameraHelper cameraInfoHelper;
    private CameraHolder cameraHolder;
    private View focusIndexView;
    /**
     * Filter picked in the list; null means the plain preview, and non-null asks for
     * lower-resolution picture sizes and for a filter pass on captured photos.
     */
    private FilterEntity selectedFilter;
    /**
     * White overlay that showScreenBrightness shows with full brightness as a front-camera flash;
     * onPictureTaken hides it again.
     */
    private View frontFlashView;
    private MediaPlayer shutterPlayer;
    private LinearLayout tiezhiLayout;
    private LinearLayout takeTimeLayout;
    private LinearLayout flashLayout;
    private LinearLayout rotateLayout;
    private ImageView settingButton;
    private TextView lvjingTypeView;
    private TieZhiView tieZhiView;
    private View bottomLayout;
    private FrameLayout lvjingLayout;
    private TextView countdownView;
    private View redPointView;
    private CameraGrid cameraGrid;
    private SensorManager sensorManager;
    /**
     * Set only by initLocationSettings from the "location" setting; when false, CaptureTask drops
     * the location before inserting the photo.
     */
    private boolean recordLocation;
    /**
     * Media-store values for the video being recorded, rebuilt by prepareVideoFile on each
     * recording start.
     */
    private ContentValues videoValues;
    private ProgressBar progressBar;
    private ThumbnailLoader thumbnailInfo;
    private LocationHelper locationHelper;
    private OrientationListener orientationListener;
    private View zoomLayout;
    private TextView zoomTextView;
    private BubbleSeekBar zoomSeekBar;
    private ZoomHelper zoomHelper;
    private ViewGroup surfaceContainer;
    private RenderOverlay renderOverlay;
    private ZoomController zoomController;
    /**
     * Highest zoom index reported by the camera; it sets the seek bar's maximum and is passed to
     * zoomHelper.
     */
    private int maxZoom;
    /**
     * Refreshed on every buildParameters call; when false, setZoomLevel writes the zoom straight
     * into the parameters.
     */
    private boolean smoothZoomSupported;
    /**
     * Last zoom index asked for; ZoomListener keeps restarting smooth zoom until the camera stops
     * at this value.
     */
    private int pendingZoom;
    /**
     * Smooth-zoom states: SMOOTH_ZOOM while the camera moves, IDLE when nothing is moving,
     * WAIT_FOR_RESPONSE after stopSmoothZoom while the stop callback is pending.
     */
    private final static int STATE_SMOOTH_ZOOM = 0;
    private final static int STATE_IDLE = 1;
    private final static int STATE_WAIT_FOR_RESPONSE = 2;
    private ZoomUiListener zoomUiListener = new ZoomUiListener();
    /**
     * Reset to IDLE whenever a camera is opened; it changes only in setZoomLevel and ZoomListener.
     */
    private int zoomState = STATE_IDLE;
    /**
     * Label of the filter last shown; selecting a filter whose title equals it changes neither the
     * label nor the GPU filter chain.
     */
    String currentLvjingName;
    /**
     * Focus-indicator animations: focusSet scales and blinks the indicator, focusFadeSet fades it
     * out later; showFocusIndicator cancels both before a new tap.
     */
    private AnimatorSet focusSet, focusFadeSet;

    /**
     * Zoom ratios in hundredths (100 means 1.0x), one per zoom index from 0 to maxZoom, read when
     * the camera opens.
     */
    private List<Integer> zoomRatios;

    /**
     * What values for messageHandler: MSG_UNLOCK returns the back camera to continuous focus,
     * MSG_HIDE_ZOOM_PANEL hides the zoom slider.
     */
    private static final int MSG_UNLOCK = 1;
    private static final int MSG_HIDE_ZOOM_PANEL = 2;

    /**
     * Handler created with the activity on the main thread, so both its messages and the capture
     * runnables posted to it run on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are dropped when no camera is open, and the unlock message also when the
            // front camera is active, since only the back camera is put into tap-to-focus mode.
            if (cameraHolder != null && cameraHolder.camera != null) {
                if (!cameraHolder.frontFacing || msg.what == MSG_HIDE_ZOOM_PANEL) {
                    switch (msg.what) {
                        // Sent 3 seconds after focus movement (see FocusMoveCallback) or after a
                        // tap focus completes (see autoFocusCallback). It cancels the tap focus
                        // and returns the back camera to continuous focus, asking for low
                        // resolution when a filter or sticker is active.
                        case MSG_UNLOCK:
                            // Cancelling first releases a tap-focus lock that would otherwise
                            // still hold when the continuous mode is applied.
                            cameraHolder.camera.cancelAutoFocus();
                            Camera.Parameters parameters = cameraHolder.buildParameters(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, selectedFilter != null || !tieZhiView.isStickerEmpty());
                            // A parameter set the camera rejects is ignored, and the camera keeps
                            // its previous settings.
                            try {
                                cameraHolder.camera.setParameters(parameters);
                            } catch (Exception e) {
                            }
                            break;
                        case MSG_HIDE_ZOOM_PANEL:
                            // Hides the zoom slider and brings back the tip text it replaced in
                            // onZoomStart.
                            zoomLayout.setVisibility(View.GONE);
                            tipView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

        }
    };

    /**
     * Looks up views and wires their listeners, and restores saved UI state from AppSettings:
     * red_point (0 shows the dot), flash_mode (default "auto"), take_time (default 0 seconds) and
     * open_grid (default false). It does not touch the camera.
     */
    @Override
    public void initViews() {

        tipView = findView(R.id.camera_activity_tip);
        lvjingTypeView = findView(R.id.lvjing_type);
        takeTimeLayout = findView(R.id.layout_camera_take_time);
        flashLayout = findView(R.id.layout_camera_flash);
        mainLayout = findViewById(R.id.main);
        redPointView = findView(R.id.red_point);
        // red_point stays 0 until the filter button is tapped once; onClick then stores 1, so the
        // dot never shows again.
        int redPoint = AppSettings.getInstance(this).getInt("red_point", 0);
        redPointView.setVisibility(redPoint == 0 ? View.VISIBLE : View.GONE);
        progressBar = findView(R.id.progress);
        tieZhiView = findView(R.id.layout_tiezhi);
        // The sticker panel starts invisible and is opened by the sticker button in onClick.
        tieZhiView.setVisibility(View.INVISIBLE);

        surfaceContainer = findView(R.id.layout_surfaceView);

        zoomLayout = findView(R.id.layout_zoom);
        tieZhiView.setOnTieZhiListener(new TieZhiView.OnTieZhiListener() {
            @Override
            public void onVisibilityChanged(boolean isShouldShow) {
                Log.e("rqy", "--isShouldShow=" + isShouldShow);
                // When the sticker panel says it should not show, it is removed from
                // zoomController's excluded views, so touches over that area reach pinch zoom
                // again; requestLayout refreshes the overlay.
                if (!isShouldShow) {
                    zoomController.removeExcludedView(tieZhiView);
                    renderOverlay.requestLayout();
                }
            }

            @Override
            public void onPanelHidden() {
                // bottomLayout is assigned only after this listener is set, hence the null check;
                // the bar hidden when the panel opened is shown again here.
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        bottomLayout = findView(R.id.layout_bottom);

        lvjingView = findView(R.id.listview_lvjing);
        setupLvjingList();
        lvjingLayout = findView(R.id.lvjing);
        lvjingLayout.setOnClickListener(this);

        tiezhiLayout = findView(R.id.tiezhi);
        tiezhiLayout.setOnClickListener(this);

        rotateLayout = findView(R.id.camera_rotate);
        rotateLayout.setOnClickListener(this);

        focusIndexView = findView(R.id.focus_index);

        galleryButton = findView(R.id.gallery_bg);
        // Starts an asynchronous query for the newest media item to show on the gallery button.
        loadGalleryThumbnail();
        galleryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(Object... params) {
                AndroidSdk.track("拍照界面", "相册按钮", "", 1);
                startActivity(new Intent(CameraActivity.this, AlbumActivity.class));
            }
        });

        captureButton = findView(R.id.capter_button);
        captureButton.setCaptureListener(this);

        View timeTen = findView(R.id.layout_camera_ten);
        View timeFive = findView(R.id.layout_camera_five);
        View timeThree = findView(R.id.layout_camera_three);
        View timeDefault = findView(R.id.layout_camera_default);
        timeTen.setOnClickListener(this);
        timeFive.setOnClickListener(this);
        timeThree.setOnClickListener(this);
        timeDefault.setOnClickListener(this);

        View flashAuto = findView(R.id.layout_flash_auto);
        View flashOff = findView(R.id.layout_flash_close);
        View flashOn = findView(R.id.layout_flash_on);
        flashAuto.setOnClickListener(this);
        flashOff.setOnClickListener(this);
        flashOn.setOnClickListener(this);

        settingButton = findView(R.id.main_setting);
        settingButton.setOnClickListener(this);

        flashButton = findView(R.id.main_flash);
        flashButton.setOnClickListener(this);
        String flashMode = AppSettings.getInstance(this).getString("flash_mode", "auto");
        // Icon follows the stored mode; a value that matches none of auto, on, torch or off leaves
        // the layout's icon in place.
        updateFlashIcon(flashMode);

        timerButton = findView(R.id.main_time);
        timerButton.setOnClickListener(this);
        int takeTime = AppSettings.getInstance(this).getInt("take_time", 0);
        updateTimerIcon(takeTime);

        countdownView = findView(R.id.take_remain_time);

        cameraGrid = findView(R.id.camera_grid);
        boolean openGrid = AppSettings.getInstance(this).getBoolean("open_grid", false);
        cameraGrid.setVisibility(openGrid ? View.VISIBLE : View.GONE);

        frontFlashView = findView(R.id.front_camera_white);

        zoomTextView = findViewById(R.id.zoomtext);
        // The zoom text's paint is set to stroke style with width 1, so the label is drawn as
        // outlined text.
        TextPaint textPaint = zoomTextView.getPaint();
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(ContextCompat.getColor(this,R.color.album_white_100));
        zoomTextView.setTextColor(ContextCompat.getColor(this,R.color.black_50));
        zoomSeekBar = findViewById(R.id.zoomseekbar);
    }

    /**
     * Handles filter selection: it stops any running recording, builds a new group with the chosen
     * filter followed by noOpFilter, and switches the camera to low-resolution picture sizes when
     * a filter is chosen. The filter name label is animated, and selecting the label already shown
     * returns before the chain is swapped.
     */
    private void setupLvjingList() {
        currentLvjingName = getString(R.string.lvjing_origin);
        lvjingView.setOnLvJingItemClickListener(new LvJingView.OnLvJingItemClickListener() {
            @Override
            public void onLvJingItemSelected(FilterEntity filterEntity) {
                // An active recording is stopped before the filter group holding the writer is
                // replaced.
                if (noOpFilter.isRecording()) {
                    noOpFilter.stopRecording();
                }

                selectedFilter = filterEntity;

                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

                String filterName;
                if (selectedFilter != null) {
                    AndroidSdk.track("拍照界面", "滤镜按钮", selectedFilter.filterArgs, 1);
                    filterGroup.addFilter(GPUImageFilterTools.createFilterForType(CameraActivity.this, selectedFilter.type, selectedFilter.filterArgs));

                    try {
                        // A filter requests the lower-resolution picture size; any error,
                        // including one with no open camera, is swallowed and the old parameters
                        // stay.
                        Camera.Parameters parameters = cameraHolder.buildParameters(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, true);
                        cameraHolder.camera.setParameters(parameters);
                    } catch (Exception e) {
                    }

                    filterName = selectedFilter.title;
                } else {
                    filterName = getString(R.string.lvjing_origin);
                }

                // Two cases reach the swap: a hidden label with a new name, or a visible label
                // with a new name. Example: with "Origin" as the current label, picking the
                // no-filter entry again falls to the else branch and returns, leaving the GPU
                // chain as it is.
                if (lvjingTypeView.getVisibility() == View.INVISIBLE && !filterName.equals(currentLvjingName)) {
                    lvjingTypeView.setVisibility(View.VISIBLE);
                    lvjingTypeView.setText(filterName);
                    currentLvjingName = lvjingTypeView.getText().toString();
                    animateFilterLabel();
                } else if (lvjingTypeView.getVisibility() == View.VISIBLE && !filterName.equals(currentLvjingName)) {
                    if (labelAnimator != null && labelAnimator.isRunning()) {
                        labelAnimator.cancel();
                        // labelIdle is reset by hand so that animateFilterLabel, which runs only
                        // when idle, starts the new label animation right away.
                        labelIdle = true;
                    }

                    lvjingTypeView.setVisibility(View.VISIBLE);
                    lvjingTypeView.setText(filterName);
                    currentLvjingName = lvjingTypeView.getText().toString();
                    animateFilterLabel();
                } else {
                    // Same filter label as before: the filter chain is left unchanged.
                    return;
                }

                // The writer goes last so recordings see the filtered frames.
                filterGroup.addFilter(noOpFilter);
                gpuImage.setFilter(filterGroup);
            }
        });
    }

    /**
     * Maps 3, 5 and 10 seconds to their icons; any other value, including 0, gets the default
     * icon.
     */
    private void updateTimerIcon(int takeTime) {
        switch (takeTime) {
            case 3:
                timerButton.setBackgroundResource(R.mipmap.camera_three);
                break;
            case 5:
                timerButton.setBackgroundResource(R.mipmap.camera_five);
                break;
            case 10:
                timerButton.setBackgroundResource(R.mipmap.camera_ten);
                break;
            default:
                timerButton.setBackgroundResource(R.mipmap.camera_default);
                break;
        }
    }

    /**
     * Keeps the screen on, sets the layout and creates the orientation listener, sensor manager,
     * camera-info helper and CameraHolder; the camera itself is opened only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("rqy", "CameraActivity--onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        renderOverlay = findViewById(R.id.render_overlay);
        orientationListener = new OrientationListener(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        cameraInfoHelper = new CameraHelper(this);

        cameraHolder = new CameraHolder();

        AppHelper.init(this);
    }

    public void loadGalleryThumbnail() {
        new ThumbnailQueryTask().execute();
    }

    /**
     * Rebuilds the preview each time the activity resumes. The old GL surface is paused and
     * replaced with a new one, a new GPUImage is bound to it, and the filter group is rebuilt from
     * selectedFilter plus the reused noOpFilter. Only then is the camera opened, because
     * configureCamera passes the camera to gpuImage.setUpCamera.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log("rqy", "CameraActivity--onResume");

        refreshDeniedPermissions();

        // The previous surface is paused before it is removed from the container.
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
        surfaceContainer.removeAllViews();
        glSurfaceView = new GLSurfaceView(this);
        surfaceContainer.addView(glSurfaceView);
        surfaceContainer.setOnClickListener(this);

        orientationListener.enable();
        LightSensor.getInstance().register(this);

        // A new LocationHelper is made on each resume; it records locations only if the "location"
        // setting is on.
        locationHelper = new LocationHelper(this, null);

        if (AppSettings.getInstance(this).getBoolean("location", false)) {
            initLocationSettings();
        }

        // Both accelerometer and magnetometer are needed; onSensorChanged combines them into a
        // compass heading.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(glSurfaceView);

        // Made once and kept across resumes, so the same writer ends every rebuilt chain.
        if (noOpFilter == null) {
            noOpFilter = new GPUImageMovieWriter();
        }

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

        if (selectedFilter != null) {
            filterGroup.addFilter(GPUImageFilterTools.createFilterForType(this, selectedFilter.type, selectedFilter.filterArgs));
        }
        filterGroup.addFilter(noOpFilter);
        gpuImage.setFilter(filterGroup);
        cameraHolder.openCamera();
    }

    /**
     * Copies the "location" setting into recordLocation and tells the location helper whether to
     * record.
     */
    private void initLocationSettings() {
        recordLocation = AppSettings.getInstance(this).getBoolean("location", false);
        Log.e("rqy", "initializeLocationSettings--mIsRecordLocation=" + recordLocation);
        locationHelper.setRecordLocation(recordLocation);
    }

    /**
     * True while no filter-label animation runs; animateFilterLabel starts only when it is true,
     * and hiding the filter list hides the label only then.
     */
    boolean labelIdle = true;
    /**
     * Tracks whether the capture button is at 0.6 scale, so setUiEnabled can grow it back after a
     * capture.
     */
    private boolean captureShrunk = false;

    /**
     * Show slides the filter list down from one view height above its current translation over 300
     * ms, shrinks the capture button and hides the tip. Hide slides it up by its height and then,
     * on end, puts translationY back and makes it invisible, so the next show starts from the same
     * base. Example: translationY 0 and height 200 animate 0 to -200, then reset to 0.
     */
    private void animateLvjingPanel(boolean show) {
        if (show) {
            lvjingView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(lvjingView, "translationY", lvjingView.getTranslationY() - lvjingView.getHeight(), lvjingView.getTranslationY());
            animator.setDuration(300);
            animator.start();
            animateCaptureButton(true);

            tipView.setVisibility(View.GONE);
        } else {
            if (labelIdle) {
                lvjingTypeView.setVisibility(View.INVISIBLE);
            }
            animateCaptureButton(false);

            ObjectAnimator animator = ObjectAnimator.ofFloat(lvjingView, "translationY", lvjingView.getTranslationY(), lvjingView.getTranslationY() - lvjingView.getHeight());
            animator.setDuration(300);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Undoes the slide offset so the list rests at its layout position while
                    // invisible.
                    lvjingView.setTranslationY(lvjingView.getTranslationY() + lvjingView.getHeight());
                    lvjingView.setVisibility(View.INVISIBLE);
                    tipView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Scales the capture button between 1.0 and 0.6 over 300 ms; captureShrunk changes at once
     * rather than when the animation ends.
     */
    private void animateCaptureButton(boolean shrink) {
        if (shrink) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(captureButton, "scaleX", 1.0f, 0.6f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(captureButton, "scaleY", 1.0f, 0.6f);

            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.setDuration(300);
            scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
            scaleSet.start();
            captureShrunk = true;
        } else {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(captureButton, "scaleX", 0.6f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(captureButton, "scaleY", 0.6f, 1.0f);

            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.setDuration(300);
            scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
            scaleSet.start();
            captureShrunk = false;
        }
    }

    /**
     * Non-null only while a filter-label animation runs; the listener on its last step clears it.
     */
    private AnimatorSet labelAnimator = null;

    /**
     * Plays three steps in order: slide in from the right by the label's width (100 ms), drift
     * from 0 to -10 px (1000 ms), slide out to minus the width (100 ms), 1200 ms in all. A call
     * while another run is active does nothing.
     */
    private void animateFilterLabel() {
        if (labelIdle) {
            labelIdle = false;
            ObjectAnimator translateInAnim = ObjectAnimator.ofFloat(lvjingTypeView, "translationX", lvjingTypeView.getWidth(), 0);
            translateInAnim.setDuration(100);

            ObjectAnimator translateInterim = ObjectAnimator.ofFloat(lvjingTypeView, "translationX", 0, -10);
            translateInterim.setDuration(1000);

            ObjectAnimator translateOutAnim = ObjectAnimator.ofFloat(lvjingTypeView, "translationX", -10, -lvjingTypeView.getWidth());
            translateOutAnim.setDuration(100);

            labelAnimator = new AnimatorSet();
            labelAnimator.playSequentially(translateInAnim, translateInterim, translateOutAnim);
            labelAnimator.start();

            // The listener goes on the final step, which starts 1100 ms after start(), so it is
            // attached before that step can end; both end and cancel hide the label and mark it
            // idle.
            translateOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lvjingTypeView.setVisibility(View.INVISIBLE);
                    labelIdle = true;
                    labelAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lvjingTypeView.setVisibility(View.INVISIBLE);
                    labelIdle = true;
                    labelAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Disables orientation updates, releases the camera, stops an active recording, and
     * unregisters the light sensor, both motion sensors and location recording. The stop here does
     * not pass the file to saveVideo as onRecordEnd does.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("rqy", "CameraActivity--onPause");
        orientationListener.disable();
        cameraHolder.stopCamera();
        if (recording) {
            noOpFilter.stopRecording();
            recording = false;
        }
        LightSensor.getInstance().unregister();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(this, accelerometerSensor);
        }
        Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticFieldSensor != null) {
            sensorManager.unregisterListener(this, magneticFieldSensor);
        }

        if (locationHelper != null) {
            locationHelper.setRecordLocation(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * on and torch share the "open" icon; any other string leaves the icon unchanged. onClick
     * passes the literal values "on", "off" and "auto", which equal the Camera flash-mode
     * constants.
     */
    public void updateFlashIcon(String flashMode) {
        if (TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_AUTO)) {
            flashButton.setBackgroundResource(R.mipmap.flash_auto);
        } else if (TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_ON) || TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_TORCH)) {
            flashButton.setBackgroundResource(R.mipmap.flash_open);
        } else if (TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_OFF)) {
            flashButton.setBackgroundResource(R.mipmap.flash_close);
        }
    }

    /**
     * Opens QuitActivity instead of finishing; this activity finishes when onMessageEvent receives
     * an EmptyEvent.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, QuitActivity.class));
    }

    /**
     * Ignored while already recording. It picks the profile, builds the file paths and media-store
     * values, notes the uptime clock and starts the writer at screen width by screen height.
     */
    @Override
    public void onRecordStart() {
        Logger.log("rqy", "recordStart");
        if (!recording) {
            camcorderProfile = ProfileHelper.getProfile(cameraHolder.cameraId, CamcorderProfile.QUALITY_HIGH);
            prepareVideoFile(camcorderProfile.fileFormat);
            // uptimeMillis is also read when the recording stops, so the difference gives the
            // duration in milliseconds.
            recordStartTime = SystemClock.uptimeMillis();
            noOpFilter.startRecording(tempVideoPath, PermissionUtils.getScreenWidth(this), PermissionUtils.getScreenHeight(this));
            recording = true;
            AndroidSdk.track("拍照界面", "拍照按钮", "拍摄", 1);
        }
    }

    /**
     * Disables the capture button and waits 500 ms before stopping. The time argument is shadowed:
     * the duration is measured again at the stop, so it includes the delay. Example: start at
     * 10,000 ms, release at 13,000, stop at about 13,500, so 3,500 ms is saved. The gallery
     * thumbnail is refreshed unless auto_security is on, and the button is re-enabled in either
     * case.
     */
    @Override
    public void onRecordEnd(long time) {
        Logger.log("rqy", "recordEnd");
        captureButton.setEnabled(false);
        captureButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    long time = SystemClock.uptimeMillis() - recordStartTime;
                    noOpFilter.stopRecording();
                    saveVideo(tempVideoPath, time, videoValues, videoSaveCallback, getContentResolver());
                    recording = false;
                    if (!AppSettings.getInstance(CameraActivity.this).getBoolean("auto_security", false)) {
                        refreshThumbnail();
                    }
                }
                captureButton.setEnabled(true);
            }
        }, 500);
    }
    long recordStartTime = 0;

    /**
     * MPEG_4 maps to ".mp4"; every other output format maps to ".3gp", and getVideoMimeType below
     * pairs these with video/mp4 and video/3gpp.
     */
    private String getVideoExtension(int outputFormat) {
        if (outputFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        } else {
            return ".3gp";
        }
    }

    private String getVideoMimeType(int outputFormat) {
        if (outputFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    /**
     * Names the file VID_<yyyyMMdd>_<HHmmss> plus the extension, in Pictures/camera, or
     * Pictures/.Privacy when auto_security is on. The writer gets the path with ".tmp" added,
     * while DATA holds the final path. DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds
     * (dateTaken / 1000).
     */
    private void prepareVideoFile(int outputFormat) {
        long dateTaken = System.currentTimeMillis();
        String title = formatTimestamp(dateTaken);
        String filename = title + getVideoExtension(outputFormat);
        String mime = getVideoMimeType(outputFormat);
        boolean isSecure = AppSettings.getInstance(this).getBoolean("auto_security", false);
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), isSecure ? ".Privacy" : "camera").getAbsolutePath() + "/" + filename;
        String tmpPath = path + ".tmp";
        // Creates the target directory before recording starts, since the writer writes into it.
        new File(path).getParentFile().mkdirs();
        videoValues = new ContentValues(9);
        videoValues.put(Video.Media.TITLE, title);
        videoValues.put(Video.Media.DISPLAY_NAME, filename);
        videoValues.put(Video.Media.DATE_TAKEN, dateTaken);
        videoValues.put(MediaColumns.DATE_MODIFIED, dateTaken / 1000);
        videoValues.put(Video.Media.MIME_TYPE, mime);
        videoValues.put(Video.Media.DATA, path);
        // Latitude and longitude are added only when the location helper has a fix.
        Location loc = locationHelper.getLocation();
        if (loc != null) {
            videoValues.put(Video.Media.LATITUDE, loc.getLatitude());
            videoValues.put(Video.Media.LONGITUDE, loc.getLongitude());
        }
        tempVideoPath = tmpPath;
        Log.v("CameraActivity", "New video filename: " + tempVideoPath);
    }

    /**
     * Locale.US keeps the timestamp digits ASCII on any device locale.
     */
    private String formatTimestamp(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * When VideoSaveTask reports a uri, broadcasts NEW_VIDEO for it and updates the media store; a
     * null uri does nothing.
     */
    private final UriCallback videoSaveCallback = new UriCallback() {
        @Override
        public void onUriReady(Uri uri) {
            if (uri != null) {
                Log.v("CameraActivity", "uri = " + uri.toString());
                sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
                CameraUtils.updateMediaStore(CameraActivity.this, uri);
            }
        }
    };
    /**
     * Set by onCapture and cleared when saveBitmap finishes, or when the front-flash permission
     * check stops the capture; while set, onCapture returns at once.
     */
    boolean captureBusy = false;
    int takeTimeSeconds = 0;

    @Override
    public void onScale(float factor) {
    }

    /**
     * Runs VideoSaveTask in the background with the recorded path, duration, media-store values
     * and videoSaveCallback.
     */
    public void saveVideo(final String localPath, final long duration, final ContentValues values, UriCallback callback, ContentResolver resolver) {
        new VideoSaveTask(localPath, duration, values, callback, resolver).execute();
    }

    /**
     * Device orientation rounded by OrientationListener; it starts as ORIENTATION_UNKNOWN, for
     * which getJpegRotation returns 0.
     */
    private int orientationDegrees = OrientationEventListener.ORIENTATION_UNKNOWN;

    /**
     * Copies the three axes into the buffer for the event's sensor type, then rebuilds the
     * rotation matrix from the latest accelerometer and magnetometer pair and takes the azimuth.
     * Events of other types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent ev) {
        int type = ev.sensor.getType();

        float[] values;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            values = accelerometerValues;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            values = magnetometerValues;
        } else {
            return;
        }

        for (int i = 0; i < 3; i++) {
            values[i] = ev.values[i];
        }

        // Compass heading in degrees (0..359), written into the photo's EXIF data.
        float[] orientationAngles = new float[3];
        // The azimuth in radians becomes whole degrees folded into 0..359. Example: -1.5708 rad
        // gives -90.0, the int cast gives -90, and adding 360 gives 270.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        double degrees = (orientationAngles[0] * 180) / Math.PI;
        // The int cast truncates toward zero, so -0.7 degrees becomes 0 and needs no wrap.
        headingDegrees = ((int) degrees) % 360;
        if (headingDegrees < 0) {
            headingDegrees += 360;
        }
    }

    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    /**
     * 16 entries, the 4x4 form that getRotationMatrix accepts.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * Starts as ORIENTATION_UNKNOWN (-1); CaptureTask adds the GPS direction tags only once it is
     * 0 or more.
     */
    private int headingDegrees = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * JPEG rotation last set by onCapture; CaptureTask only logs it.
     */
    private int rotation;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns at once with no camera or while a capture is busy; otherwise marks busy and sets
     * location and JPEG rotation. After an optional take_time countdown, a front camera with flash
     * needed lights the screen flash and delays the shot 1000 ms. If that needs the write-settings
     * permission, the settings screen opens and the capture is dropped with busy cleared.
     * Otherwise takePicture runs after 0 ms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCapture() {
        if (cameraHolder.camera == null || captureBusy) {
            return;
        }

        captureBusy = true;

        final Camera.Parameters parameters = cameraHolder.camera.getParameters();
        // Read once here; the countdown's closure uses this value even if the setting changes
        // during the countdown.
        final String flashMode = AppSettings.getInstance(CameraActivity.this).getString("flash_mode", "auto");
        Logger.log("rqy", "takePic--" + parameters.getFlashMode());
        CameraUtils.applyLocation(parameters, locationHelper.getLocation());
        rotation = getJpegRotation(cameraHolder.cameraId, orientationDegrees);
        parameters.setRotation(rotation);
        try {
            cameraHolder.camera.setParameters(parameters);
        } catch (Exception e) {
        }

        takeTimeSeconds = AppSettings.getInstance(CameraActivity.this).getInt("take_time", 0);
        if (takeTimeSeconds > 0) {
            countdownView.setVisibility(View.VISIBLE);
            // Total time is take_time in milliseconds with 1000 ms ticks, so take_time 5 counts
            // down 5000 ms.
            new CountDownTimer(takeTimeSeconds * 1000, 1000, countdownView, new CountDownTimer.CountDownFinishListener() {
                @Override
                public void onFinish() {
                    countdownView.setText("");
                    countdownView.setVisibility(View.GONE);
                    boolean delay = false;
                    if (cameraHolder.isFrontCamera() && isFlashRequired(flashMode)) {
                        delay = CameraActivity.this.checkWriteSettingsPermission();
                        if (!delay) {
                            captureBusy = false;
                            return;
                        }
                    }
                    // Posting to messageHandler runs takePicture on the UI thread; the 1000 ms
                    // delay applies only when the screen flash was just lit.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takePicture();
                        }
                    }, delay ? 1000 : 0);
                }

            }).start();
        } else {
            boolean delay = false;
            if (cameraHolder.isFrontCamera() && isFlashRequired(flashMode)) {
                delay = CameraActivity.this.checkWriteSettingsPermission();
                if (!delay) {
                    captureBusy = false;
                    return;
                }
            }
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }
            }, delay ? 1000 : 0);
        }
    }

    /**
     * True only for on or torch when the light sensor reads below 150; auto never counts. Example:
     * torch at level 80 gives true, torch at 200 gives false.
     */
    public boolean isFlashRequired(final String flashMode) {
        return (TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_ON) || TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_TORCH)) && LightSensor.getInstance().getLightLevel() < 150;
    }

    /**
     * true means the screen flash is now lit. On M and later without WRITE_SETTINGS it opens the
     * system settings page and returns false; otherwise it lights the overlay and returns true.
     */
    public boolean checkWriteSettingsPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                openWriteSettings();
            } else {
                showScreenBrightness();
                result = true;
            }
        } else {
            showScreenBrightness();
            result = true;
        }
        return result;
    }

    /**
     * The "package:" URI opens this app's entry on the write-settings screen.
     */
    void openWriteSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Front camera: (sensor orientation - device orientation + 360) % 360; back camera: (sensor +
     * device) % 360. Example: back sensor 90 with the device at 270 gives 0; front sensor 270 with
     * the device at 90 gives 180. An unknown orientation gives 0. Info is read for every camera,
     * but only cameraId's entry is used.
     */
    public int getJpegRotation(int cameraId, int orientation) {
        int rotation = 0;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo[] cameraInfos = new Camera.CameraInfo[cameraCount];
        for (int i = 0; i < cameraCount; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (cameraInfos[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Logger.log("rqy", "getJpegRotation--CAMERA_FACING_FRONT");
                rotation = (cameraInfos[cameraId].orientation - orientation + 360) % 360;
            } else {
                Logger.log("rqy", "getJpegRotation--CAMERA_BACK");
                rotation = (cameraInfos[cameraId].orientation + orientation) % 360;
            }
        }
        return rotation;
    }

    @Override
    public boolean hasAudioPermission() {
        return hasPermission(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks for RECORD_AUDIO while isNotPermanentlyDenied holds; otherwise it opens the app
     * settings only when isNotDenied is true.
     */
    @Override
    public void requestAudioPermission() {
        if (isNotPermanentlyDenied(Manifest.permission.RECORD_AUDIO)) {
            requestPermission(Manifest.permission.RECORD_AUDIO);
        } else {
            if (isNotDenied(Manifest.permission.RECORD_AUDIO)) {
                openAppSettings();
            }
        }
    }

    /**
     * Shows the white overlay and sets brightness to 255, the top of the 0..255 scale;
     * onPictureTaken restores both.
     */
    public void showScreenBrightness() {
        frontFlashView.setVisibility(View.VISIBLE);
        ScreenBrightness.getInstance(this).setBrightness(255f);
    }

    /**
     * Hides and disables the UI, then for the back camera applies the stored flash mode if the
     * camera supports it. With on or torch the shot waits 1000 ms; the front camera gets no flash
     * mode and relies on the screen flash. The picture callback starts CaptureTask, undoes the
     * screen flash and turns the flash off. Preview stays stopped until saveBitmap restarts it.
     */
    public void takePicture() {
        AndroidSdk.track("拍照界面", "拍照按钮", "拍照", 1);
        setUiEnabled(false);
        final Camera.Parameters parameters = cameraHolder.camera.getParameters();
        final String flashMode = AppSettings.getInstance(CameraActivity.this).getString("flash_mode", "auto");
        Log.e("rqy", "flash_mode=" + flashMode);
        boolean needStopFlash = false;
        if (!cameraHolder.frontFacing) {
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                needStopFlash = TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_ON) || TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_TORCH);
            }
        }

        try {
            cameraHolder.camera.setParameters(parameters);
        } catch (Exception e) {
        }

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraHolder.camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        // The shutter sound plays only when the camera_audio setting is on.
                        boolean sound = AppSettings.getInstance(CameraActivity.this).getBoolean("camera_audio", false);
                        if (sound) {
                            playShutterSound();
                        }
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, final Camera camera) {
                        // Cancels any autofocus still running from a tap before the image is
                        // processed.
                        camera.cancelAutoFocus();
                        new CaptureTask(locationHelper.getLocation(), data).execute();
                        if (frontFlashView.getVisibility() == View.VISIBLE) {
                            frontFlashView.setVisibility(View.GONE);
                            ScreenBrightness.getInstance(CameraActivity.this).restoreBrightness();
                        }

                        // The flash goes back to off after every shot, so a torch mode does not
                        // stay lit.
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    }

                });
            }
        }, needStopFlash ? 1000 : 0);
    }

    /**
     * Processes one captured JPEG off the UI thread. doInBackground saves the image itself and
     * returns null, except when a sticker is present; then it returns the bitmap so onPostExecute
     * can draw tieZhiView over it on the UI thread and save the result.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap processedBitmap;

        int orientation;
        private Date captureDate;
        private File photoFile;
        ExifData exifData;
        private Location location;
        private byte[] jpegData;
        /**
         * Picture size arranged as portrait, width not larger than height, filled in
         * doInBackground.
         */
        int outWidth, outHeight;

        @Override
        protected void onPreExecute() {
        }

        public CaptureTask(Location location, byte[] jpegData) {
            this.jpegData = jpegData;
            this.location = location;
        }

        /**
         * Stamps the date and output file, reads the JPEG's EXIF and its orientation, and swaps
         * the picture size to portrait (4000x3000 gives 3000x4000). It adds the GPS direction tags
         * when the heading is known and drops the location unless recordLocation is set. For the
         * front camera the decoded bitmap goes through BitmapUtils.transform with -1 and 1. Four
         * cases follow: none, both, sticker only, filter only.
         */
        protected Bitmap doInBackground(Void... params) {
            captureDate = new Date();
            photoFile = createOutputFile(captureDate, 1);
            // Picture size comes from the parameters object CameraHolder built last.
            Camera.Size size = cameraHolder.parameters.getPictureSize();
            exifData = ExifHelper.readExif(jpegData);
            orientation = ExifHelper.getOrientation(exifData);
            if (size.width > size.height) {
                outWidth = size.height;
                outHeight = size.width;
            } else {
                outWidth = size.width;
                outHeight = size.height;
            }


            Log.e("rqy", "doInBackground--orientation=" + orientation +
                    "--mRotation=" + rotation + "width=" + outWidth + "--height=" + outHeight +
                    "--mHeading=" + headingDegrees);
            if (headingDegrees >= 0) {
                // Heading is stored as the rational heading/1, for example 270/1, with reference
                // "M".
                ExifTag directionRef = exifData.newTag(ExifData.GPS_IMG_DIRECTION_REF_TAG, "M");
                ExifTag direction = exifData.newTag(ExifData.GPS_IMG_DIRECTION_TAG, new ExifRational(headingDegrees, 1));
                exifData.setTag(directionRef);
                exifData.setTag(direction);
            }

            if (!recordLocation) {
                location = null;
            }

            boolean hasFilterApplied = selectedFilter != null;
            boolean hasTieZhiApplied = !tieZhiView.isStickerEmpty();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

            if (cameraHolder.frontFacing) {
                bitmap = BitmapUtils.transform(bitmap, -1, 1);
            }

            // Without filter and sticker the full-size decoded image is saved directly; every
            // other case first scales it down to screen size.
            if (!hasFilterApplied && !hasTieZhiApplied) {
                try {
                    saveBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            } else if (hasFilterApplied && hasTieZhiApplied) {
                bitmap = scaleBitmapToScreen(bitmap);
                return MediaHelper.applyFilter(CameraActivity.this, bitmap, selectedFilter);
            } else if (hasTieZhiApplied) {
                bitmap = scaleBitmapToScreen(bitmap);
                return bitmap;
            } else {
                bitmap = scaleBitmapToScreen(bitmap);
                bitmap = MediaHelper.applyFilter(CameraActivity.this, bitmap, selectedFilter);
                saveBitmap(bitmap);
                return null;
            }
        }

        /**
         * Runs only with a bitmap to compose. A landscape bitmap is scaled to the sticker view's
         * width with its aspect ratio kept, height capped at the view's, and the sticker image
         * turned -90 degrees is stretched over it. Example: 1920x1080 on a 1080x1920 view gives
         * 1080x607. A portrait bitmap is turned by the EXIF orientation, stretched to the view and
         * the view drawn on top. Saving runs on a new thread.
         */
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Log.e("rqy", "onPostExecute--layout_tiezhi--" + tieZhiView.getWidth() + "--" + tieZhiView.getHeight());
                Log.e("rqy", "bitmap.getWidth(), bitmap.getHeight()=" + bitmap.getWidth() + "--" + bitmap.getHeight() + "--orientation=" + orientation);

                if (bitmap.getWidth() > bitmap.getHeight()) {
                    int scaledWidth = tieZhiView.getWidth();

                    int scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();
                    if (scaledHeight > tieZhiView.getHeight()) {
                        scaledHeight = tieZhiView.getHeight();
                    }

                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);

                    Matrix matrix = new Matrix();

                    final Bitmap composed = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(composed);

                    canvas.drawBitmap(scaledBitmap, matrix, null);

                    Bitmap tieZhiBitmap = rotateBitmap(tieZhiView.getStickerBitmap(), -90);
                    canvas.drawBitmap(tieZhiBitmap, null, new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), null);

                    Log.e("rqy", "orientation=" + orientation);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveBitmap(processedBitmap == null ? composed : processedBitmap);
                        }
                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } else {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);

                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    final Bitmap composed = Bitmap.createBitmap(tieZhiView.getWidth(), tieZhiView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(composed);

                    RectF rectF = new RectF(0, 0, tieZhiView.getWidth(), tieZhiView.getHeight());
                    try {
                        canvas.drawBitmap(rotated, null, rectF, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    tieZhiView.draw(canvas);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveBitmap(processedBitmap == null ? composed : processedBitmap);
                        }
                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            }
        }

        /**
         * Rotates about the centre into a new bitmap and recycles the input, so the caller must
         * not use the passed bitmap afterwards; a rotation of 0 or a null bitmap is returned
         * unchanged.
         */
        public Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
            if (rotation != 0 && bitmap != null) {
                Matrix m = new Matrix();
                m.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        }

        /**
         * Takes ownership of the bitmap and recycles it at the end. A null or recycled bitmap only
         * clears busy, restarts preview and re-enables the UI. Otherwise a 512x384 centre-cropped
         * thumbnail goes to the gallery button (unless auto_security) and preview restarts before
         * the JPEG with EXIF is written and the media-store row added.
         */
        public void saveBitmap(final Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                CameraActivity.this.captureBusy = false;
                // UI work goes through runOnUiThread because this method runs on the background or
                // save thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        cameraHolder.camera.startPreview();
                        setUiEnabled(true);

                    }
                });
                return;
            }
            try {
                final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 512, 384);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captureBusy = false;
                        if (!AppSettings.getInstance(CameraActivity.this).getBoolean("auto_security", false)) {
                            galleryButton.setImageBitmap(thumbnail);
                        }
                        cameraHolder.camera.startPreview();
                        setUiEnabled(true);
                    }
                });

                // An IOException here is only logged; the UI was already restored above.
                exifData.saveJpeg(bitmap, photoFile.getAbsolutePath());
                MediaHelper.insertImage(getContentResolver(), photoFile.getName(), captureDate.getTime(), location, orientation, (int) photoFile.length(), photoFile.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Plays only when the notification stream volume is not zero. The player is made on first use
     * and reused; a failed create returns null and is skipped, and exceptions are ignored.
     */
    public void playShutterSound() {
        AudioManager audio = ((AudioManager) getSystemService(AUDIO_SERVICE));
        if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            try {
                if (shutterPlayer == null) {
                    shutterPlayer = MediaPlayer.create(this, R.raw.camera);
                }
                if (shutterPlayer != null) {
                    shutterPlayer.start();
                }
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Uses a view animation that moves only the drawing: show slides the flash panel down from one
     * height above over 200 ms, hide slides it up and sets INVISIBLE when done. The visibility is
     * what onClick and onSingleTap check to tell whether the panel is open.
     */
    private void animateFlashPanel(boolean show) {
        if (show) {
            flashLayout.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -flashLayout.getHeight(), 0.0F);
            translateAnimation.setDuration(200);
            flashLayout.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -flashLayout.getHeight());
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flashLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flashLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Same as the flash panel, but the timer panel moves diagonally, offset by its width to the
     * right and its height upward.
     */
    private void animateTimerPanel(boolean show) {
        if (show) {
            takeTimeLayout.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(takeTimeLayout.getWidth(), 0, -takeTimeLayout.getHeight(), 0.0F);
            translateAnimation.setDuration(200);
            takeTimeLayout.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, takeTimeLayout.getWidth(), 0, -takeTimeLayout.getHeight());
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    takeTimeLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            takeTimeLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Dispatches clicks by view id. Flash choices store a mode, and the "on" choice stores
     * FLASH_MODE_TORCH, which shares the open icon. Timer choices store 0, 3, 5 or 10 seconds,
     * matching updateTimerIcon. The filter button clears the red dot for good and toggles the
     * list; the sticker button hides the bottom bar and keeps the panel out of zoom touches.
     * Rotate switches camera, then reports the new facing.
     */
    @Override
    public void onClick(View v) {
        Logger.log("rqy", "view=" + v);
        switch (v.getId()) {
            case R.id.layout_surfaceView:
                if (lvjingView.getVisibility() == View.VISIBLE) {
                    lvjingView.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.main_setting:
                startActivity(new Intent(this, SettingActivity.class));
                AndroidSdk.track("拍照界面", "设置按钮", "", 1);
                break;
            case R.id.main_flash:
                // Opening one top panel hides the other one at once, without animation.
                takeTimeLayout.setVisibility(View.INVISIBLE);
                if (flashLayout.getVisibility() == View.INVISIBLE) {
                    animateFlashPanel(true);
                } else {
                    animateFlashPanel(false);
                }
                break;
            case R.id.main_time:
                flashLayout.setVisibility(View.INVISIBLE);
                if (takeTimeLayout.getVisibility() == View.INVISIBLE) {
                    animateTimerPanel(true);
                } else {
                    animateTimerPanel(false);
                }
                break;
            case R.id.layout_flash_on:
                AppSettings.getInstance(this).put("flash_mode", Camera.Parameters.FLASH_MODE_TORCH);
                updateFlashIcon("on");
                animateFlashPanel(false);
                AndroidSdk.track("拍照界面", "闪光灯按钮", "开启", 1);
                break;
            case R.id.layout_flash_close:
                AppSettings.getInstance(this).put("flash_mode", Camera.Parameters.FLASH_MODE_OFF);
                updateFlashIcon("off");
                animateFlashPanel(false);
                AndroidSdk.track("拍照界面", "闪光灯按钮", "关闭", 1);
                break;
            case R.id.layout_flash_auto:
                AppSettings.getInstance(this).put("flash_mode", Camera.Parameters.FLASH_MODE_AUTO);
                updateFlashIcon("auto");
                animateFlashPanel(false);
                AndroidSdk.track("拍照界面", "闪光灯按钮", "自动", 1);
                break;
            case R.id.layout_camera_default:
                AppSettings.getInstance(this).put("take_time", 0);
                animateTimerPanel(false);
                timerButton.setBackgroundResource(R.mipmap.camera_default);
                AndroidSdk.track("拍照界面", "倒计时按钮", "0s", 1);
                break;
            case R.id.layout_camera_three:
                AppSettings.getInstance(this).put("take_time", 3);
                animateTimerPanel(false);
                timerButton.setBackgroundResource(R.mipmap.camera_three);
                AndroidSdk.track("拍照界面", "倒计时按钮", "3s", 1);
                break;
            case R.id.layout_camera_five:
                AppSettings.getInstance(this).put("take_time", 5);
                animateTimerPanel(false);
                timerButton.setBackgroundResource(R.mipmap.camera_five);
                AndroidSdk.track("拍照界面", "倒计时按钮", "5s", 1);
                break;
            case R.id.layout_camera_ten:
                AppSettings.getInstance(this).put("take_time", 10);
                animateTimerPanel(false);
                timerButton.setBackgroundResource(R.mipmap.camera_ten);
                AndroidSdk.track("拍照界面", "倒计时按钮", "10s", 1);
                break;
            case R.id.lvjing:
                if (redPointView.getVisibility() == View.VISIBLE) {
                    redPointView.setVisibility(View.GONE);
                    AppSettings.getInstance(this).put("red_point", 1);
                }

                // Toggles the list: shown when it is not visible, hidden otherwise.
                animateLvjingPanel(lvjingView.getVisibility() != View.VISIBLE);
                break;
            case R.id.tiezhi:
                Logger.log("rqy", "tiezhi--");
                bottomLayout.setVisibility(View.INVISIBLE);
                tieZhiView.setVisibilityWithAnimator(true);
                // The sticker panel is excluded from zoom gestures while open; the listener in
                // initViews removes it again.
                zoomController.addExcludedView(tieZhiView);
                renderOverlay.requestLayout();
                break;
            case R.id.camera_rotate:
                this.cameraHolder.switchCamera();

                AndroidSdk.track("拍照界面", "前后切换", this.cameraHolder.isFrontCamera() ? "前摄" : "后摄", 1);
                break;
            default:
                break;
        }
    }

    /**
     * false hides the top and bottom bars at once (alpha 0), hides the capture button, disables
     * every control and closes all panels; takePicture calls it. true fades both bars in over 500
     * ms, re-enables the controls and grows a shrunk capture button back; saveBitmap calls it.
     */
    private void setUiEnabled(boolean enabled) {
        if (enabled) {
            captureButton.setVisibility(View.VISIBLE);
            ObjectAnimator bottomFadeIn = ObjectAnimator.ofFloat(bottomLayout, View.ALPHA, 0f, 1f);
            bottomFadeIn.setDuration(500);
            bottomFadeIn.start();
            ObjectAnimator mainFadeIn = ObjectAnimator.ofFloat(mainLayout, View.ALPHA, 0f, 1f);
            mainFadeIn.setDuration(500);
            mainFadeIn.start();
            flashButton.setEnabled(true);
            timerButton.setEnabled(true);
            settingButton.setEnabled(true);
            rotateLayout.setEnabled(true);
            lvjingLayout.setEnabled(true);
            tiezhiLayout.setEnabled(true);
            galleryButton.setEnabled(true);
            if (captureShrunk) {
                this.animateCaptureButton(false);
            }
        } else {
            bottomLayout.setAlpha(0);
            mainLayout.setAlpha(0);
            captureButton.setVisibility(View.INVISIBLE);
            flashButton.setEnabled(false);
            timerButton.setEnabled(false);
            settingButton.setEnabled(false);
            rotateLayout.setEnabled(false);
            lvjingLayout.setEnabled(false);
            tiezhiLayout.setEnabled(false);
            galleryButton.setEnabled(false);
            lvjingView.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.INVISIBLE);
            takeTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws a 256 px indicator centred on the tap by setting margins against the display size. It
     * scales from 1.0 to 0.8 over 300 ms, then blinks to 0.5 alpha three times (repeat count 2,
     * 150 ms each). On end it dims to 0.3 over 1 s, holds 4 s, fades to 0 over 1 s and becomes
     * GONE. Example: tap (540, 960) on 1080x1920 gives margins 412, 832, 412, 832.
     */
    private void showFocusIndicator(int x, int y) {

        int size = 256;
        final AnimatorSet fs = focusSet;
        // Animations from an earlier tap are cancelled first, so two runs do not drive the same
        // view.
        if (fs != null && fs.isRunning()) {
            fs.cancel();
            focusSet = null;
        }
        final AnimatorSet ffs = focusFadeSet;
        if (ffs != null && ffs.isRunning()) {
            ffs.cancel();
            focusFadeSet = null;
        }

        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.focusIndexView.getLayoutParams());
        lp.setMargins(x-size/2, y-size/2, p.x-x-size/2, p.y-y-size/2);
        this.focusIndexView.setLayoutParams(lp);
        this.focusIndexView.setVisibility(View.VISIBLE);

        this.focusIndexView.setAlpha(1.0f);
        AnimatorSet set = new AnimatorSet();
        this.focusSet = set;

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.focusIndexView, "scaleX", 1.0F, 0.8F);
        scaleXAnimator.setDuration(300);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.focusIndexView, "scaleY", 1.0F, 0.8F);
        scaleYAnimator.setDuration(300);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.focusIndexView, "alpha", new float[]{1.0F, 0.5F});
        alphaAnimator.setRepeatCount(2);
        alphaAnimator.setDuration(150);

        set.setInterpolator(new DecelerateInterpolator());
        set.play(scaleXAnimator).with(scaleYAnimator).before(alphaAnimator);
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                AnimatorSet fadeSet = new AnimatorSet();
                CameraActivity.this.focusFadeSet = fadeSet;

                ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(CameraActivity.this.focusIndexView, "alpha", new float[]{1.0F, 0.3F});
                dimAnimator.setDuration(1000);

                ObjectAnimator interimAnimator = ObjectAnimator.ofFloat(CameraActivity.this.focusIndexView, "alpha", new float[]{0.3F, 0.3F});
                interimAnimator.setDuration(4000);

                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(CameraActivity.this.focusIndexView, "alpha", new float[]{0.3F, 0.0F});
                fadeOutAnimator.setDuration(1000);

                fadeSet.playSequentially(new Animator[]{dimAnimator, interimAnimator, fadeOutAnimator});
                fadeSet.start();
                fadeSet.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        CameraActivity.this.focusIndexView.clearAnimation();
                    }

                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        CameraActivity.this.focusIndexView.setVisibility(View.GONE);
                    }
                });
            }

            public void onAnimationCancel(Animator animation) {
                CameraActivity.this.focusIndexView.clearAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Maps a screen point into the camera's -1000..1000 area space with the axes swapped: left
     * comes from the Y ratio and top from the mirrored X ratio. The area is 300 * scale units
     * wide. Example: screen 1080x1920, tap (540, 960), scale 1 gives raw 0 and 0, which clamp to
     * -150, so Rect(-150, -150, 150, 150).
     */
    private Rect calculateFocusRect(float screenX, float screenY, float scale) {
        Logger.log("CameraActivity", "focus position : " + screenX + " : " + screenY);
        int areaSize = Float.valueOf(300 * scale).intValue();
        int left = CameraActivity.clampFocusCoordinate(Float.valueOf(screenY / PermissionUtils.getScreenHeight(this) * 2000 - 1000).intValue(), areaSize);
        int top = CameraActivity.clampFocusCoordinate(Float.valueOf((PermissionUtils.getScreenWidth(this) - screenX) / PermissionUtils.getScreenWidth(this) * 2000 - 1000).intValue(), areaSize);
        Log.d("CameraActivity", "previewArea:"+left+"  "+top+" "+ (left + areaSize)+" "+(top + areaSize));
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    // Keeps an area of the given size inside the camera's -1000..1000 coordinate space.
    private static int clampFocusCoordinate(int coordinate, int size) {
        // Example: coordinate 900 with size 300 exceeds 1000 by reach, so it returns 700 and the
        // area spans 700..1000; coordinate 0 returns -150, centring the area.
        return Math.abs(coordinate) + size > 1000 ? (coordinate > 0 ? 1000 - size : size - 1000) : coordinate - size / 2;
    }

    /**
     * On Ice Cream Sandwich and later it sets auto focus mode with the same rectangle as focus and
     * metering area at full weight 1000, each only where the camera supports such areas. If the
     * parameters are rejected it returns false without focusing. The result says whether autoFocus
     * was accepted; onSingleTap shows the indicator only then.
     */
    protected boolean focusAt(int x, int y) {
        boolean res = false;
        if (cameraHolder.camera != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Rect focusRect = calculateFocusRect(x, y, 1f);
                Rect meteringRect = calculateFocusRect(x, y, 1f);
                final List<Camera.Area> focusList = new ArrayList<>();
                Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                focusList.add(focusArea);
                final List<Camera.Area> meteringList = new ArrayList<>();
                final Camera.Area meteringArea = new Camera.Area(meteringRect, 1000);
                meteringList.add(meteringArea);
                final Camera.Parameters parameters = cameraHolder.buildParameters(Camera.Parameters.FOCUS_MODE_AUTO, selectedFilter != null);
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(focusList);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(meteringList);
                }
                Logger.log("rqy", "onCameraFocus:" + x + "," + y);
                try {
                    cameraHolder.camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    return res;
                }
            }

            res = startAutoFocus(cameraHolder.camera);
        }

        return res;
    }

    /**
     * Returns false when autoFocus throws, for example while preview is not running; the callback
     * schedules the return to continuous focus.
     */
    private boolean startAutoFocus(Camera camera) {
        Logger.log("rqy", "focus--");
        boolean res = true;
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("rqy", "focus error" + " + exception=" + e.getMessage());
            res = false;
        }
        return res;
    }

    /**
     * Registered only in continuous focus mode. Each focus move, start or stop, reschedules
     * MSG_UNLOCK 3 seconds later for the back camera, so continuous focus is re-applied 3 seconds
     * after the last move.
     */
    private final class FocusMoveCallback implements Camera.AutoFocusMoveCallback {

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            Logger.log("rqy", "onAutoFocusMoving--moving=" + start);

            messageHandler.removeMessages(MSG_UNLOCK);
            if (!cameraHolder.frontFacing) {
                messageHandler.sendEmptyMessageDelayed(MSG_UNLOCK, 3 * 1000);
            }
        }
    }

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Tap focus sets auto mode, which reports no focus movement, so the return to
            // continuous focus is scheduled here, 3 seconds after the focus completes.
            messageHandler.removeMessages(MSG_UNLOCK);
            messageHandler.sendEmptyMessageDelayed(MSG_UNLOCK, 3 * 1000);
        }
    };

    /**
     * Type 1 gives IMG_<timestamp>.jpg and type 2 VID_<timestamp>.mp4 in Pictures/camera, or
     * Pictures/.Privacy with auto_security; other types, or a directory that can't be created,
     * give null.
     */
    private File createOutputFile(Date date, int type) {
        boolean isSecure = AppSettings.getInstance(this).getBoolean("auto_security", false);
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), isSecure ? ".Privacy" : "camera");
        if (!path.exists() && !path.mkdirs()) {
            Logger.log("CameraActivity", "failed to create directory");
            return null;
        }

        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        if (type == 1) {
            return new File(path.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        } else if (type == 2) {
            return new File(path.getPath() + File.separator + "VID_" + timestamp + ".mp4");
        }

        return null;
    }

    /**
     * EmptyEvent finishes the activity; FlagEvent shows or hides the grid; StatusMessageEvent
     * clears the gallery button when its flag is set, or otherwise loads its message as an image
     * address when that is not null.
     */
    @Override
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        if (event instanceof EmptyEvent) {
            finish();
        } else if (event instanceof FlagEvent) {
            FlagEvent flagEvent = (FlagEvent) event;
            cameraGrid.setVisibility(flagEvent.flag ? View.VISIBLE : View.GONE);
        } else if (event instanceof StatusMessageEvent) {
            StatusMessageEvent statusMessageEvent = (StatusMessageEvent) event;
            if (statusMessageEvent.flag) {
                galleryButton.setImageBitmap(null);
            } else {
                Log.d("firstUrl", "pic url = " + statusMessageEvent.message);
                if (statusMessageEvent.message != null) {
                    ImageLoader.displayImageWithoutPlaceholder(this, galleryButton, statusMessageEvent.message);
                }
            }
        }
    }

    /**
     * Falls back to an empty ThumbnailLoader (null, null, 0), so callers never see null.
     */
    public ThumbnailLoader loadThumbnailInfo() {
        thumbnailInfo = ThumbnailLoader.load(getContentResolver(), false);
        if (thumbnailInfo == null) {
            thumbnailInfo = new ThumbnailLoader(null, null, 0);
        }
        return thumbnailInfo;
    }

    public void refreshThumbnail() {
        new ThumbnailLoadTask().execute();
    }

    /**
     * Loads thumbnail info off the UI thread into the shared field, then shows its thumbnail on
     * the gallery button if one exists.
     */
    class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            thumbnailInfo = loadThumbnailInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (thumbnailInfo != null) {
                if (thumbnailInfo.getThumbnail() != null) {
                    galleryButton.setImageBitmap(thumbnailInfo.getThumbnail());
                }
            }
        }
    }

    /**
     * Shrinks a bitmap whose long side is larger than the screen, keeping its aspect ratio:
     * landscape is limited by screen width, portrait and square by screen height. Smaller bitmaps
     * come back unchanged, and a replaced original is recycled. Example: 4000x3000 with width 1080
     * gives 1080x810; 3000x4000 with height 1920 gives 1440x1920.
     */
    private Bitmap scaleBitmapToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int screenWidth = PermissionUtils.getScreenWidth(this);
        int screenHeight = PermissionUtils.getScreenHeight(this);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap tempBitmap = null;
        if (width > height) {
            if (width > screenWidth) {
                int scaledHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();
                tempBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, false);
            }
        } else {
            if (height > screenHeight) {
                int scaledWidth = bitmap.getWidth() * screenHeight / bitmap.getHeight();
                tempBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, screenHeight, false);
            }
        }

        if (tempBitmap != null) {
            if (tempBitmap != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            bitmap = tempBitmap;
        }

        return bitmap;
    }

    /**
     * Shows the bottom bar, then closes the first open item in this order: filter list, sticker
     * panel with unsaved content, timer panel, flash panel. Only when none is open does the tap
     * start focus, with the indicator shown if focus began.
     */
    @Override
    public void onSingleTap(View v, int x, int y) {
        bottomLayout.setVisibility(View.VISIBLE);
        Logger.log("rqy", "onSingleTapUp--" + v + "--x--" + x + "--y--" + y);
        if (lvjingView.getVisibility() == View.VISIBLE) {
            animateLvjingPanel(false);
        } else if (tieZhiView.hasUnsavedContent()) {
            tieZhiView.setVisibilityWithAnimator(false);
        } else if (takeTimeLayout.getVisibility() == View.VISIBLE) {
            animateTimerPanel(false);
        } else if (flashLayout.getVisibility() == View.VISIBLE) {
            animateFlashPanel(false);
        } else {
            boolean focused = focusAt(x, y);
            Log.e("rqy", "onFocus=" + focused);
            if (focused) {
                AndroidSdk.track("拍照界面", "唤醒对焦框", "", 1);
                showFocusIndicator(x, y);
            }
        }

    }

    @Override
    public void onSwipe(int direction) {
        Log.e("rqy", "onSwipe--" + direction);
    }

    /**
     * Called by configureCamera each time a camera opens. ZoomHelper and ZoomController are made
     * only on the first call; the top bar and bottom buttons are fixed exclusions and the filter
     * list an exclusion from zoom gestures. configureZoom then reads the new camera's zoom range.
     */
    public void onCameraOpened(Camera.Parameters aParameters) {
        Log.e("rqy", "onCameraOpened");
        if (zoomHelper == null) {
            zoomHelper = new ZoomHelper(this);
            renderOverlay.setZoomHelper(zoomHelper);
        }
        if (zoomController == null) {
            zoomController = new ZoomController(this, this, zoomHelper, this);
            zoomController.setRenderOverlay(renderOverlay);
            zoomController.addFixedExcludedView(mainLayout);
            zoomController.addFixedExcludedView(findViewById(R.id.bottom_button));
            zoomController.addExcludedView(lvjingView);
            zoomController.setZoomSeekBar(zoomSeekBar);
            renderOverlay.requestLayout();
        }

        this.configureZoom(aParameters);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through zoomController, which decides whether to pinch-zoom or forward
        // the event. Until the camera has opened, touches go to the views as usual.
        if (zoomController != null && renderOverlay != null) {
            // zoomController returns the result; it hands events to normal dispatch through
            // dispatchTouchEventSuper.
            return zoomController.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Skips this class's override, so events forwarded by zoomController reach the views without
     * coming back into it.
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For cameras with zoom it sets the slider to 0..maxZoom in 10 sections, stores the ratio
     * table and binds the slider's listener. Lifting the finger schedules the panel to hide after
     * 3 s, and getProgressOnFinally cancels that pending hide. zoomHelper then gets the maximum,
     * the current index with its ratio, and zoomUiListener.
     */
    public void configureZoom(Camera.Parameters aParameters) {
        if (aParameters != null && aParameters.isZoomSupported()) {
            maxZoom = aParameters.getMaxZoom();
            zoomSeekBar.getConfigBuilder()
                    .min(0.0F)
                    .max((float) maxZoom)
                    .showSectionMark()
                    .sectionCount(10)
                    .trackColor(ContextCompat.getColor(this, R.color.A10))
                    .secondTrackColor(ContextCompat.getColor(this, R.color.A5))
                    .build();
            zoomRatios = aParameters.getZoomRatios();
            zoomSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                    int newProgress = setZoomLevel(progress, true);
                    // Zoom ratios are in hundredths; show them rounded to the nearest 0.5.
                    int tenths = zoomRatios.get(newProgress) / 10;
                    int whole = tenths / 10;
                    int tenth = tenths % 10;
                    // Example: ratio 237 gives tenths 23, whole 2 and tenth 3, shown as "x 2.5";
                    // ratio 180 gives 1 and 8, rounded up to "x 2.0"; ratio 100 shows "x 1.0".
                    if (tenth < 3) {
                        tenth = 0;
                    } else if (tenth < 7) {
                        tenth = 5;
                    } else {
                        whole = whole + 1;
                        tenth = 0;
                    }
                    zoomTextView.setText("x " + whole + "." + tenth);
                }

                @Override
                public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                    messageHandler.removeMessages(MSG_HIDE_ZOOM_PANEL);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_PANEL, 3000);
                }

                @Override
                public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                    messageHandler.removeMessages(MSG_HIDE_ZOOM_PANEL);
                }
            });

            if (zoomHelper == null) {
                zoomHelper = new ZoomHelper(this);
                renderOverlay.setZoomHelper(zoomHelper);
            }
            zoomHelper.setMaxZoom(maxZoom);
            zoomHelper.setZoom(aParameters.getZoom(), false);
            zoomHelper.setZoomRatio(zoomRatios.get(aParameters.getZoom()));
            zoomHelper.setZoomChangeListener(zoomUiListener);
        }
    }

    /**
     * Does nothing while paused is set or no camera is open, and always returns index unchanged.
     * With smooth zoom and a new target it starts a smooth zoom when idle, stops a running one so
     * ZoomListener restarts toward pendingZoom, or while waiting only updates pendingZoom.
     * Otherwise, including a repeat of the same target, the index is written straight into the
     * parameters.
     */
    public int setZoomLevel(int index, boolean updateZoomHelper) {

        if (!paused) {
            if (cameraHolder.camera != null) {
                Camera.Parameters parameters = cameraHolder.camera.getParameters();
                if (updateZoomHelper
                        && smoothZoomSupported && pendingZoom != index) {
                    // Example: idle, request 10 starts smooth zoom to 10; a request for 15 while
                    // it moves stops it; ZoomListener then sees a stop at, say, 12 and starts
                    // toward 15.
                    pendingZoom = index;
                    if (zoomState == STATE_SMOOTH_ZOOM) {
                        zoomState = STATE_WAIT_FOR_RESPONSE;
                        cameraHolder.camera.stopSmoothZoom();
                    } else if (zoomState == STATE_IDLE) {
                        cameraHolder.camera.startSmoothZoom(pendingZoom);
                        zoomState = STATE_SMOOTH_ZOOM;
                    }
                } else {
                    pendingZoom = index;
                    parameters.setZoom(pendingZoom);
                    cameraHolder.camera.setParameters(parameters);
                }
            }
        }
        return index;
    }

    // Reports the camera's smooth zoom. When it stops, the zoom goes on to a target that was
    // requested meanwhile, or the state returns to idle so setZoomLevel takes new requests.
    private class ZoomListener implements Camera.OnZoomChangeListener {
        @Override
        public void onZoomChange(int value, boolean stopped, Camera camera) {
            // A stop reported while idle is ignored.
            if (stopped && zoomState != STATE_IDLE) {
                if (value != pendingZoom) {
                    camera.startSmoothZoom(pendingZoom);
                    zoomState = STATE_SMOOTH_ZOOM;
                } else {
                    zoomState = STATE_IDLE;
                }
            }
        }
    }

    /**
     * Handles zoom from gestures: it applies the level, moves the slider, shows the ratio rounded
     * to 0.5 as in configureZoom and gives the ratio to zoomHelper. Start and end show the panel
     * or schedule its hiding unless the filter list is visible.
     */
    private class ZoomUiListener implements ZoomHelper.ZoomChangeListener {
        @Override
        public void onZoomChanged(int newZoom) {
            newZoom = setZoomLevel(newZoom, true);
            zoomSeekBar.setProgress(newZoom);
            int tenths = zoomRatios.get(newZoom) / 10;
            int whole = tenths / 10;
            int tenth = tenths % 10;
            if (tenth < 3) {
                tenth = 0;
            } else if (tenth < 7) {
                tenth = 5;
            } else {
                whole = whole + 1;
                tenth = 0;
            }
            zoomTextView.setText("x " + whole + "." + tenth);
            if (zoomHelper != null) {
                zoomHelper.setZoomRatio(zoomRatios.get(newZoom));
            }

        }

        @Override
        public void onZoomStart() {
            Logger.log("rqy", "onZoomStart ");
            if (lvjingView.getVisibility() != View.VISIBLE) {
                // Cancels a pending hide, so the panel stays up during a new gesture.
                messageHandler.removeMessages(MSG_HIDE_ZOOM_PANEL);
                zoomLayout.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onZoomEnd() {
            Logger.log("rqy", "onZoomEnd ");
            if (lvjingView.getVisibility() != View.VISIBLE) {
                messageHandler.removeMessages(MSG_HIDE_ZOOM_PANEL);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_PANEL, 3000);
            }
        }
    }

    /**
     * Owns the one open Camera, its id, facing, display orientation and last parameters;
     * switchCamera releases the current camera before opening the next. CaptureTask reads
     * parameters for the picture size.
     */
    private class CameraHolder {
        public boolean frontFacing;
        public int orientation;
        public Camera camera;
        Camera.Parameters parameters;

        /**
         * Starts at camera 0; switchCamera steps through the cameras modulo their count, so two
         * cameras alternate 0, 1, 0.
         */
        private int cameraId = 0;

        public void openCamera() {
            configureCamera(cameraId);
        }

        public void stopCamera() {
            releaseCamera();
        }

        /**
         * Releases, moves to the next id, and configures the new camera while the GL surface is
         * paused, resuming it afterwards.
         */
        public void switchCamera() {
            releaseCamera();
            cameraId = (cameraId + 1) % cameraInfoHelper.getNumberOfCameras();
            glSurfaceView.onPause();
            configureCamera(cameraId);
            glSurfaceView.onResume();
        }

        /**
         * Queries CameraHelper on each call instead of returning the cached frontFacing.
         */
        public boolean isFrontCamera() {
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            cameraInfoHelper.getCameraInfo(cameraId, cameraInfo);
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        /**
         * Opens the camera; if that fails, camera stays null and nothing else is set. frontFacing
         * is set before buildParameters, which reads it. The front camera uses its own parameters
         * with continuous focus when supported and a chosen picture size; the back camera uses
         * buildParameters. Zoom is configured from these parameters, photo_quality (default 100)
         * is applied, and the camera is passed to GPUImage.
         */
        private void configureCamera(int cameraId) {
            camera = openCameraHardware(cameraId);
            if (camera != null) {
                orientation = cameraInfoHelper.getCameraDisplayOrientation(CameraActivity.this, this.cameraId);
                Log.d("orientation", "orientation--" + orientation);
                frontFacing = isFrontCamera();
                Logger.log("rqy", "isFrontCamera=" + frontFacing);
                // A newly opened camera runs no smooth zoom yet.
                zoomState = STATE_IDLE;
                // The listener drives the smooth-zoom state that setZoomLevel starts.
                camera.setZoomChangeListener(new ZoomListener());

                if (frontFacing) {
                    parameters = camera.getParameters();
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    final Camera.Size pictureSize = chooseBestPictureSize(parameters.getSupportedPictureSizes(), false,
                            selectedFilter != null || !tieZhiView.isStickerEmpty(), 0);
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);

                } else {
                    parameters = buildParameters(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, selectedFilter != null || !tieZhiView.isStickerEmpty());
                }
                CameraActivity.this.onCameraOpened(parameters);
                int photoQuality = AppSettings.getInstance(CameraActivity.this).getInt("photo_quality", 100);
                parameters.setJpegQuality(photoQuality);
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                }
                gpuImage.setUpCamera(camera, orientation, frontFacing, false);
            }
        }

        /**
         * Returns null with no camera; otherwise reads fresh parameters without applying them,
         * leaving setParameters to the caller. It stores them in the parameters field and
         * refreshes smoothZoomSupported. The picture size is low-resolution when asked or when a
         * sticker is present, and the preview size matches that aspect ratio. The back camera
         * takes the given focus mode, the front one always continuous.
         */
        public Camera.Parameters buildParameters(String focusMode, boolean needLowResolution) {
            if (null == camera) {
                return null;
            }

            parameters = camera.getParameters();
            smoothZoomSupported = parameters.isSmoothZoomSupported();

            Log.v("CameraActivity", "updateCameraParametersPreference");
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("cap-mode", "normal");

            final Camera.Size pictureSize = chooseBestPictureSize(parameters.getSupportedPictureSizes(), false,
                    needLowResolution || !tieZhiView.isStickerEmpty(), 0);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            Logger.log("rqy", "Picture size is " + pictureSize.width + "x" + pictureSize.height);

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = CameraUtils.getOptimalPreviewSize(CameraActivity.this, sizes, (double) pictureSize.width / pictureSize.height);
            Camera.Size original = parameters.getPreviewSize();
            if (!original.equals(optimalSize)) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            }
            Logger.log("rqy", "Preview size is " + optimalSize.width + "x" + optimalSize.height);
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            int photoQuality = AppSettings.getInstance(CameraActivity.this).getInt("photo_quality", 100);
            parameters.setJpegQuality(photoQuality);

            if (!frontFacing) {
                parameters.setFocusMode(focusMode);
                // Continuous mode clears earlier tap focus and metering areas so they do not carry
                // over from focusAt.
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(null);
                    }
                    if (parameters.getMaxNumMeteringAreas() > 0) {
                        parameters.setMeteringAreas(null);
                    }
                }
                // Registers FocusMoveCallback in continuous mode and removes it in any other mode.
                updateAutoFocusCallback();
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            return parameters;
        }

        /**
         * Picks an index into sizes. By default it is the largest size near 16:9; with
         * needLowResolution, the one nearest 1600x960. isHdr switches to 4:3 targets, and ratio 1
         * or 2 choose other areas. The callers here pass false and 0. Matching allows a ratio
         * within 0.2, so 16:9 (1.778) accepts about 1.58 to 1.98 but not 4:3 (1.333). If nothing
         * matches, index 0 is used.
         */
        public Camera.Size chooseBestPictureSize(List<Camera.Size> sizes, boolean isHdr, boolean needLowResolution, int ratio) {
            int bestNormalSize = findLargestSizeByRatio(sizes, 16f / 9f);
            if (needLowResolution) {
                bestNormalSize = findBestSizeByArea(sizes, 1600 * 960, 16f / 9f);
            } else {
                if (ratio == 1) {
                    bestNormalSize = findBestSizeByArea(sizes, 2560 * 1440, 16f / 9f);
                } else if (ratio == 2) {
                    bestNormalSize = findBestSizeByArea(sizes, 1600 * 960, 16f / 9f);
                }
            }

            if (isHdr) {
                bestNormalSize = findLargestSizeByRatio(sizes, 4f / 3f);
                if (needLowResolution) {
                    bestNormalSize = findBestSizeByArea(sizes, 1600 * 1200, 4f / 3f);
                } else {
                    if (ratio == 1) {
                        bestNormalSize = findBestSizeByArea(sizes, 2048 * 1536, 4f / 3f);
                    } else if (ratio == 2) {
                        bestNormalSize = findBestSizeByArea(sizes, 1600 * 1200, 4f / 3f);
                    }
                }
            }

            Log.d("dyb", "picture size is ("+sizes.get(bestNormalSize).width+","+sizes.get(bestNormalSize).height+")");
            return sizes.get(bestNormalSize);
        }

        // Index of the size whose area is closest to targetArea and whose aspect ratio is near the given one.
        private int findBestSizeByArea(List<Camera.Size> sizes, int targetArea, float ratio) {
            // bestDiff starts at targetArea, so a size qualifies only if its area lies between 0
            // and twice the target. Example for 1,536,000: 1920x1080 (diff 537,600) beats 1280x720
            // (diff 614,400).
            int bestIndex = 0;
            int bestDiff = targetArea;
            for (int i = 0; i < sizes.size(); i++) {
                int width = sizes.get(i).width;
                int diff = Math.abs(sizes.get(i).height * width - targetArea);
                float sizeRatio = (float) sizes.get(i).width / sizes.get(i).height;
                if (diff < bestDiff && Math.abs(sizeRatio - ratio) < 0.2F) {
                    bestIndex = i;
                    bestDiff = diff;
                }
            }
            return bestIndex;
        }

        // Index of the largest size whose aspect ratio is near the given one.
        private int findLargestSizeByRatio(List<Camera.Size> sizes, float ratio) {
            // Example: among 4000x3000 (ratio 1.333, rejected) and 3840x2160 (ratio 1.778), index
            // of 3840x2160 is returned.
            int bestArea = 0;
            int bestIndex = 0;
            for (int i = 0; i < sizes.size(); i++) {
                int area = sizes.get(i).width * sizes.get(i).height;
                float sizeRatio = (float) sizes.get(i).width / sizes.get(i).height;
                if (area > bestArea && Math.abs(sizeRatio - ratio) < 0.2F) {
                    bestArea = area;
                    bestIndex = i;
                }
            }
            return bestIndex;
        }

        private void updateAutoFocusCallback() {
            if (parameters.getFocusMode().equals(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                camera.setAutoFocusMoveCallback(new FocusMoveCallback());
            } else {
                camera.setAutoFocusMoveCallback(null);
            }
        }

        /**
         * An exception while opening, for example when the camera is in use, is logged and null
         * returned, which configureCamera treats as no camera.
         */
        private Camera openCameraHardware(int cameraId) {
            Camera cam = null;
            try {
                cam = cameraInfoHelper.openCamera(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cam;
        }

        /**
         * Stops preview, clears preview callbacks, releases and clears the reference; with no
         * camera it returns at once, so repeated calls do nothing.
         */
        private void releaseCamera() {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Rounds raw orientation degrees with CameraUtils.roundOrientation, passing the previous
     * value, and stores the result for getJpegRotation and zoomHelper; unknown readings are
     * skipped.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_UNKNOWN) {
                orientationDegrees = CameraUtils.roundOrientation(orientation, orientationDegrees);
                int roundedOrientationDegrees = CameraUtils.roundOrientation(orientation, orientationDegrees);
                if (orientationDegrees != roundedOrientationDegrees) {
                    orientationDegrees = roundedOrientationDegrees;
                }

                if (zoomHelper != null) {
                    zoomHelper.setOrientation(orientationDegrees);
                }
            }
        }
    }

    /**
     * Queries the newest media item off the UI thread; null clears the gallery button, otherwise
     * its url is loaded into it.
     */
    class ThumbnailQueryTask extends AsyncTask<Void, Void, ThumbnailLoader.ThumbnailInfo> {

        @Override
        protected ThumbnailLoader.ThumbnailInfo doInBackground(Void... params) {
            return ThumbnailLoader.queryLatest(getContentResolver());
        }

        @Override
        protected void onPostExecute(ThumbnailLoader.ThumbnailInfo thumbnailInfo) {
            super.onPostExecute(thumbnailInfo);
            if (thumbnailInfo == null) {
                galleryButton.setImageBitmap(null);
            } else {
                ImageLoader.displayImageWithoutPlaceholder(CameraActivity.this, galleryButton, thumbnailInfo.url);
            }
        }
    }

}
