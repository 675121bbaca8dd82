/*
 * Static image helpers built on two libraries. buildFrescoConfig assembles the Fresco pipeline
 * settings from AppFrescoConfig, evictFromCache clears a Fresco entry, and the other methods load
 * local files or URLs through Glide into views, a callback, or a blocking return value.
 */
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
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.config.BitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public class ImageLoader {

  public static ImagePipelineConfig buildFrescoConfig(Context context) {
    AppFrescoConfig config = new AppFrescoConfig(context);
    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparent images lose
    // their transparency. Downsampling lets large images decode at a reduced size.
    return ImagePipelineConfig.newBuilder(context)
        .setBitmapsConfig(Bitmap.Config.RGB_565)
        .setDownsampleEnabled(true)
        .setSmallImageDiskCacheConfig(config.getSmallDiskCacheConfig())
        .setMainDiskCacheConfig(config.getMainDiskCacheConfig())
        .setMemoryTrimmableRegistry(config.getMemoryTrimmableRegistry())
        .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
        .build();
  }

  /**
   * Drops the image at this url from Fresco's memory and disk caches.
   */
  public static void evictFromCache(String url) {
    Phoenix.evictFromCache(url);
  }

  public static void displayImage(Context context, ImageView imageView, String source) {
    // The signature is the file's last-modified time, so Glide's cached copy is replaced when the
    // file changes. For a URL or a missing file, lastModified is 0, so the key never changes. The
    // image is decoded to 144×144, and a 10%-size thumbnail shows first.
    Glide.with(context)
        .load(source)
        .centerCrop()
        .signature(new StringSignature("" + new File(source).lastModified()))
        .override(144, 144)
        .thumbnail(0.1f)
        .placeholder(R.drawable.album_placeholder)
        .into(imageView);
  }

  /**
   * Same cache key and crop as displayImage, but without the size override or placeholder, so
   * Glide sizes the image to the view.
   */
  public static void displayImageWithoutPlaceholder(Context context, ImageView imageView, String source) {
    Glide.with(context)
        .load(source)
        .centerCrop()
        .signature(new StringSignature(""+new File(source).lastModified()))
        .thumbnail(0.1f)
        .into(imageView);
  }

  public static void loadPoster(Context context, final ImageView imageView, String posterUrl,
      final BitmapCallback callback) {

    // No signature is set here, so the key is the URL alone. The bitmap goes to a SimpleTarget,
    // not straight to the view: the view is set by hand in onResourceReady, and the callback
    // receives the same bitmap.
    Glide.with(context)
        .load(posterUrl)
        .asBitmap()
        .thumbnail(0.1f)
        .centerCrop()
        .placeholder(R.drawable.album_placeholder)
        .into(new SimpleTarget<Bitmap>() {
          // This runs once per delivered resource, so with thumbnail(0.1f) it can run first for
          // the small version and again for the full one, calling the callback twice.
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

  public static Bitmap loadBitmap(Context context, String source) {
    try {
      // get() blocks the calling thread until the 500×500 centre-cropped bitmap is ready. Any
      // failure or interruption is logged and gives null.
      return Glide.with(context)
          .load(source)
          .asBitmap()
          .centerCrop()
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
