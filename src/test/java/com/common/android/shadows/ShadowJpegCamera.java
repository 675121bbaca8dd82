package com.common.android.shadows;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Host-side stand-in for the camera device on top of Robolectric's camera shadow: parameters as a
 * phone camera reports them (16:9 and 4:3 sizes, flash, focus and zoom), handed out as copies as
 * the device does, and takePicture answering, on the main looper, with a real JPEG of the picture
 * size whose left half is red and right half blue (the shadow's own answer is an empty array).
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    static final String PARAMS = "picture-size=640x480;picture-size-values=640x480,960x540,1280x720;"
            + "preview-size=640x480;preview-size-values=640x480,960x540,1280x720;"
            + "picture-format=jpeg;picture-format-values=jpeg;preview-format=yuv420sp;"
            + "focus-mode=auto;focus-mode-values=auto,continuous-picture;"
            + "flash-mode=off;flash-mode-values=auto,on,off,torch;max-num-focus-areas=1;max-num-metering-areas=1;"
            + "zoom-supported=true;smooth-zoom-supported=false;zoom=0;max-zoom=4;zoom-ratios=100,150,200,270,400";
    /** A camera whose JPEG arrives broken: takePicture answers with bytes that are no image. */
    public static boolean corrupt;
    /** A camera held by another app: opening it fails, as the device's does. */
    public static boolean unavailable;
    /** A camera that zooms smoothly: each smooth zoom lands at once and is reported stopped, as the device's ends. */
    public static boolean smoothZoom;

    @RealObject
    private Camera camera;
    private String flat = smoothZoom ? PARAMS.replace("smooth-zoom-supported=false", "smooth-zoom-supported=true") : PARAMS;
    private Camera.OnZoomChangeListener zoomListener;

    @Implementation
    protected static Camera open(int cameraId) {
        if (unavailable) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, camera));
        parameters.unflatten(flat);
        return parameters;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        flat = parameters.flatten();
    }

    @Implementation
    protected void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        zoomListener = listener;
    }

    @Implementation
    protected void startSmoothZoom(int value) {
        Camera.Parameters parameters = getParameters();
        parameters.setZoom(value);
        flat = parameters.flatten();
        stopSmoothZoom();
    }

    @Implementation
    protected void stopSmoothZoom() {
        final int zoom = getParameters().getZoom();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoomListener != null) {
                zoomListener.onZoomChange(zoom, true, camera);
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        final byte[] data = corrupt ? new byte[]{1, 2, 3} : jpeg(size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        });
    }

    static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
