package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.android.camera.CameraApplication;
import com.common.android.camera.activity.CameraActivity;
import com.common.android.shadows.ShadowGPUImage;
import com.common.android.shadows.ShadowJpegCamera;
import com.ralromex.selfie.beautycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command ({@code mvn -B test -Dtest=StartApp}): starts the app the way Android does, with
 * Robolectric as the host. The Application class of the manifest is created, the launcher intent of the manifest
 * opens the first screen, the permissions it asks for are granted as a user taps Allow, and the hand-over to the
 * camera is followed; there a photo is taken, the gallery button opens the album, a tap on
 * the photo opens it full screen, and Back on the camera opens the quit prompt. Each screen shown is drawn (native graphics) to target/screens/. The device is the host's:
 * a back camera (ShadowJpegCamera), OpenGL ES 2.0 for the preview (ShadowGPUImage) and the media provider
 * (LegacyMediaProvider).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGPUImage.class, ShadowJpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CameraApplication);
        Host.enableGles2();
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> first = open(launcher);

        // the intro ends in the permission request; the user taps Allow on Android's dialog, which covers the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowActivity.PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        first.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        first.resume();
        screenshot(first.get(), "permissions-granted");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = nextScreen(first.get());
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        first.pause().stop().destroy();
        Activity camera = open(next).get();

        // take a photo, then the gallery button opens the album; Back on the camera opens the quit prompt
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera");
        View capture = camera.findViewById(R.id.capter_button);
        Host.tap(camera, capture);
        Host.idleUntil(() -> cameraDir.list((d, name) -> name.startsWith("IMG_")).length > 0
                && capture.getVisibility() == View.VISIBLE);
        screenshot(camera, "photo-taken");
        Host.tap(camera, camera.findViewById(R.id.gallery_bg));
        Activity album = open(nextScreen(camera)).get();
        RecyclerView grid = album.findViewById(R.id.mRecyclerView);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null); // a date header, then the photo
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Activity browser = open(nextScreen(album)).get();
        ViewGroup pages = browser.findViewById(R.id.viewPager);
        Host.idleUntil(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the photo grows from its tile
        screenshot(browser, "photo-shown");
        camera.onBackPressed();
        open(nextScreen(camera));
    }

    /** The next screen started, past Android's permission dialog. */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent;
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(controller.get(), screen.getSimpleName());
        return controller;
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
