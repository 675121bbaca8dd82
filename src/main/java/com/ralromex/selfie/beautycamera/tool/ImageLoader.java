package com.ralromex.selfie.beautycamera.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.ralromex.selfie.beautycamera.R;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

/**
 * Static helpers for Glide image display and Fresco pipeline setup.
 */
public class ImageLoader {

  public static ImagePipelineConfig buildFrescoConfig(Context context) {
    AppFrescoConfig config = new AppFrescoConfig(context);
    ImagePipelineConfig frescoConfig;
    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory but
    // drops alpha.
    frescoConfig = ImagePipelineConfig.newBuilder(context)
        .setBitmapsConfig(Bitmap.Config.RGB_565)
        .a(true)
        .b(config.b())
        .a(config.a())
        .a(config.c())
        .a(new com.facebook.fresco.helper.a.a_2((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
        .build();

    return frescoConfig;
  }

  public static void initFresco(String frescoConfigClass) {
    com.facebook.fresco.helper.a_2.a(frescoConfigClass);
  }

  public static void displayImage(Context context, ImageView imageView, String source) {
    Glide.with(context)
        .load(source)
        .a()
        .signature(new StringSignature("" + new File(source).lastModified()))
        .override(144, 144)
        .a(0.1f)
        .a(R.drawable.album_placeholder)
        .into(imageView);
  }

  public static void displayImageWithoutPlaceholder(Context context, ImageView imageView, String source) {
    Glide.with(context)
        .load(source)
        .a()
        .signature(new StringSignature(""+new File(source).lastModified()))
        .a(0.1f)
        .into(imageView);
  }

  /**
   * The callback and the ImageView are each optional. Neither is called when the bitmap is null.
   */
  public static void loadPoster(Context context, final ImageView imageView, String posterUrl,
      final BitmapCallback callback) {

    Glide.with(context)
        .load(posterUrl)
        .asBitmap()
        .a(0.1f)
        .a()
        .a(R.drawable.album_placeholder)
        .into(new SimpleTarget<Bitmap>() {
          @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (resource != null) {
              Log.d("poster", "small poster complete");
              if (imageView != null) {
                imageView.setImageBitmap(resource);
              }
              if (callback != null) {
                callback.onBitmapLoaded(resource);
              }
            }
          }
        });
  }

  /**
   * Blocks until the bitmap is ready, so it must not run on the main thread. Any failure returns
   * null.
   */
  public static Bitmap loadBitmap(Context context, String source) {
    try {
      return Glide.with(context)
          .load(source)
          .asBitmap()
          .a()
          .signature(new StringSignature("" + new File(source).lastModified()))
          .into(500, 500)
          .get();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
  }

}
