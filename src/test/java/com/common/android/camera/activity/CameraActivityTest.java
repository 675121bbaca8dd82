/*
 * Drives the camera screen through Robolectric. setUp registers two cameras with recording
 * profiles, a media-store provider, granted permissions and a media-player duration. Every test
 * then calls start() and simulates taps, long presses, pinches and seek-bar drags while advancing
 * the main looper. It checks camera parameters, the preview's filter chain, saved files,
 * media-store rows and view state. Private activity fields such as cameraHolder, gpuImage,
 * captureBusy and recording are read by reflection. The static flags on ShadowJpegCamera are set
 * around start() or the shot and cleared in finally blocks, because they outlive a single test.
 */
package com.common.android.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.Host;
import com.common.android.LegacyMediaProvider;
import com.common.android.event.EmptyEvent;
import com.common.android.event.FlagEvent;
import com.common.android.event.StatusMessageEvent;
import com.common.android.f.AppSettings;
import com.common.android.shadows.ShadowGPUImage;
import com.common.android.shadows.ShadowJpegCamera;
import com.common.android.view.LvJingView;
import com.ralromex.selfie.beautycamera.AlbumActivity;
import com.ralromex.selfie.beautycamera.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** The camera screen as LoadingActivity starts it (no extras), on the host's camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGPUImage.class, ShadowJpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private Application app;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    // Photos and videos are looked for in Pictures/camera; private-mode photos go to the sibling
    // .Privacy folder, reached through cameraDir.getParentFile().
    private final File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the next AppSettings.getInstance build a new instance, so
        // values put by one test don't reach the next through a cached object.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        Host.enableGles2();
        // Registers LegacyMediaProvider under MediaStore's authority, so both the activity's
        // inserts and the tests' queries on MediaStore URIs reach it.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        // Camera 0 faces back with orientation 90 and camera 1 faces front with 270; the tests
        // expect 0 to open first and the rotate button to alternate between the two.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every MediaPlayer data source reports a 60000 ms duration with no preparation delay, so
        // players such as the shutter sound can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    // Registers the camera's info together with a QUALITY_HIGH camcorder profile under the same
    // id, so every added camera has both photo and video settings; the profile uses MPEG-4 output
    // with H.264 video and AAC audio, as the named constants show.
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
    }

    private void start() {
        // setup() runs create, start, resume and the first layout; the idle that follows runs
        // whatever the activity posted to the main looper during those steps.
        controller = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due; delayed
        // hides, countdowns and focus resets are reached this way.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Camera camera() {
        // Reads the private cameraHolder field and then its camera field; the result is null when
        // no camera was opened, as in the no-camera test.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraHolder"), "camera");
    }

    /** The camera preview's filter chain. */
    private List<GPUImageFilter> filters() {
        // The shadow of the gpuImage field holds the filter last set on it; the cast to a group
        // fails with a ClassCastException if a single filter was set instead.
        ShadowGPUImage gpuImage = Shadow.extract(ReflectionHelpers.getField(activity, "gpuImage"));
        return ((GPUImageFilterGroup) gpuImage.filter).getFilters();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void touch(int action, float x, float y, long downTime) {
        // Coordinates are in window space because the event goes to the activity's
        // dispatchTouchEvent; callers reuse one downTime for a whole gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // MotionEvents come from a pool; recycling returns this one after dispatch, so it must not
        // be used afterwards.
        event.recycle();
    }

    private void tap(View v) {
        Host.tap(activity, v);
    }

    private File[] saved(File dir, String prefix) {
        // Names ending in .tmp are still being written and are skipped, so a half-written file is
        // never counted; listFiles returns null when the folder doesn't exist yet, which is turned
        // into an empty array.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && !name.endsWith(".tmp"));
        return files == null ? new File[0] : files;
    }

    private Cursor row(android.net.Uri table, String path) {
        // Finds the row by its _data path and asserts that it exists, leaving the cursor on that
        // row for the caller to read.
        Cursor c = app.getContentResolver().query(table, null, "_data=?", new String[]{path}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private File takePhoto() throws InterruptedException {
        tap(view(R.id.capter_button));
        // Waits for a photo in either the camera or the .Privacy folder and also for the shutter
        // to be visible again, so the capture has finished and not just the file write.
        Host.idleUntil(() -> saved(cameraDir, "IMG_").length + saved(new File(cameraDir.getParentFile(), ".Privacy"), "IMG_").length > 0
                && view(R.id.capter_button).getVisibility() == View.VISIBLE);
        File[] files = saved(cameraDir, "IMG_");
        // The camera folder is preferred; the first .Privacy photo is returned only when the
        // camera folder holds none.
        return files.length > 0 ? files[0] : saved(new File(cameraDir.getParentFile(), ".Privacy"), "IMG_")[0];
    }

    @Test
    public void opensTheBackCameraIntoTheFilteredPreview() {
        start();
        Camera camera = camera();
        assertNotNull(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(((ViewGroup) view(R.id.layout_surfaceView)).getChildAt(0) instanceof android.opengl.GLSurfaceView);
        List<GPUImageFilter> filters = filters();
        // Before any filter is chosen, the chain holds only the GPUImageMovieWriter; later tests
        // check that a chosen filter goes in front of it.
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageMovieWriter);
        // largest 16:9 picture, and the 16:9 preview nearest the screen's short side, both applied
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(1280, parameters.getPictureSize().width);
        assertEquals(960, parameters.getPreviewSize().width);
        // JPEG quality is set to the maximum, 100.
        assertEquals(100, parameters.getJpegQuality());
    }

    @Test
    public void takingAPhotoSavesItWithHeadingLocationAndSoundAndShowsTheThumbnail() throws Exception {
        // Location tagging and the shutter sound are stored before start(), so both are in place
        // when the screen is created.
        AppSettings.getInstance(app).put("location", true);
        AppSettings.getInstance(app).put("camera_audio", true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(9.25);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix at latitude 48.5 and longitude 9.25, stamped now, is served as the last known
        // location; the media-store row is later checked for this latitude.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        start();
        // Gravity along z alone describes a device lying flat; with the magnetic reading that
        // follows, these are the two inputs a compass heading is computed from, and the EXIF check
        // expects a heading tagged against magnetic north.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 9.81f}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{0f, 20f, -40f}).build());

        File photo = takePhoto();
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The media-store insert can arrive after the file exists, so the test waits for exactly
        // one matching row before reading it.
        Host.idleUntil(() -> app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{photo.getAbsolutePath()}, null).getCount() == 1);
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // 1280 matches the picture width chosen in the preview test, so the saved JPEG keeps the
        // full picture size.
        assertEquals(1280, saved.getWidth());
        // Expects a strongly red pixel near the top-left corner; the front-camera test expects
        // blue at the same spot, so together they tell a mirrored photo from an unmirrored one.
        assertTrue(Color.red(saved.getPixel(10, 10)) > 200 && Color.blue(saved.getPixel(10, 10)) < 60);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // "M" is the EXIF reference for a direction measured from magnetic north.
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        Cursor row = row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getAbsolutePath());
        assertEquals(48.5, row.getDouble(row.getColumnIndex("latitude")), 1e-6);
        // The stored size must equal the final file length, so the row describes the finished file
        // and not a partial one.
        assertEquals(photo.length(), row.getLong(row.getColumnIndex("_size")));
        assertNotNull(((ImageView) view(R.id.gallery_bg)).getDrawable());
        // The flash button is enabled again, showing the controls were handed back after the shot.
        assertTrue(view(R.id.main_flash).isEnabled());
        // shutterPlayer is read by reflection and cast to MediaPlayer; it must exist and still be
        // playing once the photo is saved.
        Object player = ReflectionHelpers.getField(activity, "shutterPlayer");
        assertNotNull(player);
        assertTrue(((android.media.MediaPlayer) player).isPlaying());
    }

    @Test
    public void theFrontCameraFlashesTheScreenMirrorsThePhotoAndPrivateModeKeepsItInThePrivacyFolder() throws Exception {
        // auto_security sends photos to the .Privacy folder, and torch is stored as the flash
        // mode; on the front camera the flash is the white screen checked below.
        AppSettings.getInstance(app).put("auto_security", true);
        AppSettings.getInstance(app).put("flash_mode", "torch");
        // Granting WRITE_SETTINGS and setting brightness to 100 lets the test see brightness
        // raised to 255 during the shot and restored to 100 afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        start();
        tap(view(R.id.camera_rotate));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(view(R.id.capter_button));
        // dark (no light reading yet) and flash on: a white screen at full brightness
        assertEquals(View.VISIBLE, view(R.id.front_camera_white).getVisibility());
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Moves the clock one second so the flash phase can end and the capture can go on before
        // the wait for the file.
        idleFor(1000);
        File privacy = new File(cameraDir.getParentFile(), ".Privacy");
        Host.idleUntil(() -> saved(privacy, "IMG_").length == 1);
        assertEquals(View.GONE, view(R.id.front_camera_white).getVisibility());
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        Bitmap saved = BitmapFactory.decodeFile(saved(privacy, "IMG_")[0].getAbsolutePath());
        int left = saved.getPixel(10, 10);
        // Blue at the top-left, where the back camera's photo was red, shows that the front
        // camera's photo is mirrored.
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
        assertEquals(0, saved(cameraDir, "IMG_").length);
        // A private photo leaves the thumbnail holding a cleared bitmap instead of showing the
        // picture.
        assertNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) view(R.id.gallery_bg)).getDrawable()).getBitmap());
    }

    @Test
    public void withoutACameraTheScreenStillAnswers() {
        // The flag is static, so it is reset in finally even if start() throws; otherwise later
        // tests would find no camera either.
        ShadowJpegCamera.unavailable = true;
        try {
            start();
        } finally {
            ShadowJpegCamera.unavailable = false;
        }
        assertNull(camera());
        tap(view(R.id.capter_button));
        // captureBusy must still be false after the tap, so a shutter press without a camera
        // doesn't leave a capture marked as running.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "captureBusy"));
        tap(view(R.id.gallery_bg));
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping and destroying must also finish without an exception when no camera
        // was opened.
        controller.pause().stop().destroy();
    }

    @Test
    public void aTimerCountsDownBeforeTheShot() throws Exception {
        // A take_time of 3 gives a three-second countdown, shown as 3 and then as 2 one second
        // later.
        AppSettings.getInstance(app).put("take_time", 3);
        start();
        tap(view(R.id.capter_button));
        TextView countdown = view(R.id.take_remain_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        idleFor(1000);
        assertEquals("2", countdown.getText().toString());
        assertEquals(0, saved(cameraDir, "IMG_").length);
        // 1000 plus 2100 ms makes 3.1 s, past the three-second countdown, so the label is hidden
        // and the photo is being taken.
        idleFor(2100);
        assertEquals(View.GONE, countdown.getVisibility());
        Host.idleUntil(() -> saved(cameraDir, "IMG_").length == 1);
    }

    @Test
    public void aFailedShotGivesTheControlsBack() throws Exception {
        start();
        // corrupt is set after start(), so the camera opens normally and only the captured picture
        // is spoiled; finally clears the static flag for later tests.
        ShadowJpegCamera.corrupt = true;
        try {
            tap(view(R.id.capter_button));
            Host.idleUntil(() -> view(R.id.capter_button).getVisibility() == View.VISIBLE);
        } finally {
            ShadowJpegCamera.corrupt = false;
        }
        // After the failed shot the settings button is enabled, captureBusy is cleared and no
        // photo file was written.
        assertTrue(view(R.id.main_setting).isEnabled());
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "captureBusy"));
        assertEquals(0, saved(cameraDir, "IMG_").length);
    }

    // Presses at the view's centre in window coordinates, holds by moving the clock forward
    // holdMs, then lifts with the same down time; the final idle runs whatever the release posted.
    private void longPress(View v, long holdMs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        idleFor(holdMs);
        touch(MotionEvent.ACTION_UP, x, y, down);
        idle();
    }

    @Test
    public void holdingTheShutterRecordsAVideoIntoTheMediaStore() throws Exception {
        start();
        // A 1.5 s hold is expected to give a recording of at least the 1000 ms checked in the row;
        // the extra 600 ms lets the stop and save begin before the wait.
        longPress(view(R.id.capter_button), 1500);
        idleFor(600);
        // Waits for a VID_ file that saved() counts only once it no longer ends in .tmp, and for
        // at least one broadcast.
        Host.idleUntil(() -> saved(cameraDir, "VID_").length == 1 && !shadowOf(app).getBroadcastIntents().isEmpty());
        File video = saved(cameraDir, "VID_")[0];
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // The temporary file named after the video must be gone once the video is saved.
        assertFalse(new File(video.getPath() + ".tmp").exists());
        Cursor row = row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getAbsolutePath());
        assertTrue(row.getLong(row.getColumnIndex("duration")) >= 1000);
        assertEquals(video.length(), row.getLong(row.getColumnIndex("_size")));
        assertEquals("video/mp4", row.getString(row.getColumnIndex("mime_type")));
        // This is the value of Camera.ACTION_NEW_VIDEO, the broadcast that announces a newly
        // recorded video.
        assertEquals("android.hardware.action.NEW_VIDEO", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void holdingTheShutterWithoutTheMicrophoneAsksForIt() {
        // denied once before (asked at the start): asked again
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        start();
        longPress(view(R.id.capter_button), 1500);
        // No recording starts; instead the most recent permission request leads with RECORD_AUDIO.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "recording"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
    }

    @Test
    public void theFilterStripAndStickerPanelOpenAndAFilterRebuildsTheChain() throws Exception {
        start();
        LvJingView strip = view(R.id.listview_lvjing);
        // Opening the strip also hides the red dot and stores red_point as 1, so the dot counts as
        // seen.
        tap(view(R.id.lvjing));
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, view(R.id.red_point).getVisibility());
        assertEquals(1, AppSettings.getInstance(app).getInt("red_point", 0));
        // Strip items arrive asynchronously; waiting for more than two children and then idling
        // lets the list lay out before the second item is tapped.
        Host.idleUntil(() -> strip.getChildCount() > 2);
        idle();
        // Child 1 is the filter labelled R.string.lvjing_dianya; choosing it puts a tone-curve
        // filter first in the chain, ahead of the movie writer.
        tap(strip.getChildAt(1));
        List<GPUImageFilter> filters = filters();
        assertTrue(filters.get(0) instanceof GPUImageToneCurveFilter);
        assertTrue(filters.get(1) instanceof GPUImageMovieWriter);
        TextView label = view(R.id.lvjing_type);
        assertEquals(app.getString(R.string.lvjing_dianya), label.getText().toString());
        // a tap on the preview closes the strip
        tap(view(R.id.render_overlay));
        // 400 ms covers the strip's closing, after which it is INVISIBLE rather than GONE.
        idleFor(400);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        // after a pause the filter stays before the recorder
        controller.pause().resume();
        idle();
        filters = filters();
        assertTrue(filters.get(0) instanceof GPUImageToneCurveFilter);
        assertTrue(filters.get(1) instanceof GPUImageMovieWriter);

        tap(view(R.id.layout_bottom).findViewById(R.id.tiezhi)); // the sticker grid's items share the id
        assertEquals(View.VISIBLE, view(R.id.layout_tiezhi).getVisibility());
        // With the sticker panel open, the bottom bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void flashAndTimerMenusStoreTheChoiceAndShowIt() {
        start();
        Host.assertWorded(view(R.id.main_setting), view(R.id.main_flash), view(R.id.main_time), view(R.id.gallery_bg));
        tap(view(R.id.main_flash));
        assertEquals(View.VISIBLE, view(R.id.layout_camera_flash).getVisibility());
        // Choosing "on" stores torch as flash_mode and switches the button's art to flash_open.
        tap(view(R.id.layout_flash_on));
        assertEquals("torch", AppSettings.getInstance(app).getString("flash_mode", null));
        assertEquals(R.mipmap.flash_open, shadowOf(view(R.id.main_flash).getBackground()).getCreatedFromResId());
        tap(view(R.id.main_time));
        tap(view(R.id.layout_camera_five));
        assertEquals(5, AppSettings.getInstance(app).getInt("take_time", 0));
        // 300 ms later the timer menu is INVISIBLE again.
        idleFor(300);
        assertEquals(View.INVISIBLE, view(R.id.layout_camera_take_time).getVisibility());
        // a new camera screen shows both stored choices
        controller.pause().stop().destroy();
        start();
        assertEquals(R.mipmap.flash_open, shadowOf(view(R.id.main_flash).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.camera_five, shadowOf(view(R.id.main_time).getBackground()).getCreatedFromResId());
        // Compares the centre pixels of the on and auto button art: the green and blue differences
        // must add up to more than 150, so the two states look different.
        int on = colour(view(R.id.main_flash));
        tap(view(R.id.main_flash));
        tap(view(R.id.layout_flash_auto));
        int auto = colour(view(R.id.main_flash));
        assertTrue("flash on and auto look alike", Math.abs(Color.green(on) - Color.green(auto)) + Math.abs(Color.blue(on) - Color.blue(auto)) > 150);
    }

    private static int colour(View button) {
        // Expects the background to be a BitmapDrawable and takes its bitmap's centre pixel as the
        // button's colour.
        Bitmap art = ((android.graphics.drawable.BitmapDrawable) button.getBackground()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    @Test
    public void switchingCamerasOpensTheNextAndReleasesTheOld() {
        start();
        Camera back = camera();
        tap(view(R.id.camera_rotate));
        // After the switch the back camera is released, camera 1 is the last one opened and it is
        // previewing; a second tap opens camera 0 again.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        tap(view(R.id.camera_rotate));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aTapOnThePreviewFocusesThere() {
        start();
        View preview = view(R.id.render_overlay);
        tap(preview);
        Camera camera = camera();
        // A tap asks for autofocus in FOCUS_MODE_AUTO over a single focus area.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        ViewGroup.MarginLayoutParams ring = (ViewGroup.MarginLayoutParams) view(R.id.focus_index).getLayoutParams();
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        // The ring's left margin is expected 128 px left of the preview's horizontal centre, where
        // the tap lands.
        assertEquals(at[0] + preview.getWidth() / 2 - 128, ring.leftMargin);
        // focused: 3 s later the camera is back in continuous focus over the whole frame
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idleFor(3100);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertNull(camera.getParameters().getFocusAreas());
    }

    @Test
    public void aPinchAndTheSeekBarZoom() {
        start();
        View preview = view(R.id.render_overlay);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        float cx = at[0] + preview.getWidth() / 2f;
        float cy = at[1] + preview.getHeight() / 2f;
        // pinchOut ends with one finger lifted; this single-pointer ACTION_UP at half-span 0 lifts
        // the last finger at the centre and ends the gesture.
        long down = pinchOut(cx, cy);
        pinch(MotionEvent.ACTION_UP, down, cx, cy, 0, 1);
        idle();
        int zoom = camera().getParameters().getZoom();
        // Spreading the fingers from 100 to 400 px apart must raise the zoom above 0 and show the
        // zoom panel.
        assertTrue(zoom > 0);
        assertEquals(View.VISIBLE, view(R.id.layout_zoom).getVisibility());
        // ratios 100,150,200,270,400 shown to the nearest half: 270 is x 3.0
        String[] labels = {"x 1.0", "x 1.5", "x 2.0", "x 3.0", "x 4.0"};
        assertEquals(labels[zoom], ((TextView) view(R.id.zoomtext)).getText().toString());
        // the seek bar dragged to its end: the last step
        View bar = view(R.id.zoomseekbar);
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0] + 2, y, downTime);
        touch(MotionEvent.ACTION_MOVE, at[0] + bar.getWidth() - 1, y, downTime);
        touch(MotionEvent.ACTION_UP, at[0] + bar.getWidth() - 1, y, downTime);
        idle();
        // 4 is the last index of the five ratios and is shown as x 4.0.
        assertEquals(4, camera().getParameters().getZoom());
        assertEquals("x 4.0", ((TextView) view(R.id.zoomtext)).getText().toString());
        // hidden 3 s after the pinch ends
        idleFor(3100);
        assertEquals(View.GONE, view(R.id.layout_zoom).getVisibility());
    }

    @Test
    public void aSmoothZoomingCameraTakesEachNewZoom() {
        // smoothZoom is static, so it is set only around start() and cleared in finally for later
        // tests.
        ShadowJpegCamera.smoothZoom = true;
        try {
            start();
        } finally {
            ShadowJpegCamera.smoothZoom = false;
        }
        int[] at = new int[2];
        view(R.id.render_overlay).getLocationInWindow(at);
        float x = at[0] + 100, y = at[1] + 100;
        // The pinch brings up the zoom bar, which the loop below then drags.
        pinchOut(x, y);
        idle();
        // the seek bar dragged to its start, then to its end: each zoom is taken
        View bar = view(R.id.zoomseekbar);
        bar.getLocationInWindow(at);
        y = at[1] + bar.getHeight() / 2f;
        for (int step : new int[]{0, 4}) {
            float to = step == 0 ? at[0] + 2 : at[0] + bar.getWidth() - 1;
            long downTime = SystemClock.uptimeMillis();
            // Each drag starts at the bar's middle and moves to one end, so the camera has to take
            // a new zoom twice: first down to 0, then up to 4.
            touch(MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 2f, y, downTime);
            touch(MotionEvent.ACTION_MOVE, to, y, downTime);
            touch(MotionEvent.ACTION_UP, to, y, downTime);
            idle();
            assertEquals(step, camera().getParameters().getZoom());
        }
    }

    @Test
    public void aBackCameraWithoutAFlashTakesPhotos() throws Exception {
        start();
        Camera.Parameters parameters = camera().getParameters();
        // Without flash-mode-values, Camera.Parameters.getSupportedFlashModes returns null, the
        // way a camera without a flash reports it; the photo must still be saved.
        parameters.remove("flash-mode-values");
        camera().setParameters(parameters);
        assertTrue(takePhoto().exists());
    }

    /** Two fingers spread from 50 to 200 px either side of (cx, cy); the second lifts. Returns the down time. */
    private long pinchOut(float cx, float cy) {
        long down = SystemClock.uptimeMillis();
        pinch(MotionEvent.ACTION_DOWN, down, cx, cy, 0, 1);
        // The pointer index 1, shifted into the action, marks the second finger as the one going
        // down; the matching POINTER_UP below lifts it again.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx, cy, 50, 2);
        // Eight moves with half-spans 60, 80 and so on up to 200 take the fingers from 120 to 400
        // px apart, 20 ms apart in time.
        for (int span = 60; span <= 200; span += 20) {
            pinch(MotionEvent.ACTION_MOVE, down, cx, cy, span, 2);
        }
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx, cy, 200, 2);
        return down;
    }

    // Builds an event with pointer ids 0 to pointers-1, pointer 0 at cx-halfSpan and pointer 1 at
    // cx+halfSpan, both at cy; with halfSpan 50 they sit at cx-50 and cx+50. After dispatch it
    // idles 20 ms, so each event gets its own time.
    private void pinch(int action, long down, float cx, float cy, float halfSpan, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -halfSpan : halfSpan);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags, in MotionEvent.obtain's order.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idleFor(20);
    }

    @Test
    public void theSettingsGridTheAlbumsStatusAndTheQuitPromptReachTheScreen() {
        start();
        assertEquals(View.GONE, view(R.id.camera_grid).getVisibility());
        // FlagEvent(true) on the default EventBus shows the camera grid.
        EventBus.getDefault().post(new FlagEvent(true));
        idle();
        assertEquals(View.VISIBLE, view(R.id.camera_grid).getVisibility());
        ImageView gallery = view(R.id.gallery_bg);
        // Gives the gallery a bitmap first, so the status event's clearing of it can be seen.
        gallery.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        EventBus.getDefault().post(new StatusMessageEvent(true, null)); // the album is empty
        idle();
        assertNull(((android.graphics.drawable.BitmapDrawable) gallery.getDrawable()).getBitmap());
        // EmptyEvent finishes the screen.
        EventBus.getDefault().post(new EmptyEvent());
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGalleryButtonOpensTheAlbumAndBackTheQuitPrompt() {
        start();
        tap(view(R.id.gallery_bg));
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back doesn't finish the screen; it starts QuitActivity instead.
        activity.onBackPressed();
        assertEquals(QuitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSettingsButtonOpensTheSettings() {
        start();
        tap(view(R.id.main_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
