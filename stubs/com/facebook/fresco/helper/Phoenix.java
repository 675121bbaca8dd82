/*
 * Stand-in for the fresco-helper library's facade (com.facebook.fresco.helper), which no registry
 * serves: start-up, pausing and resuming of image loading and cache eviction, each handed on to the
 * real Fresco. Written from its callers; only the members they use.
 */
package com.facebook.fresco.helper;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public final class Phoenix {
    private Phoenix() {
    }

    public static void init(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config);
    }

    public static void pause() {
        Fresco.getImagePipeline().pause();
    }

    public static void resume() {
        Fresco.getImagePipeline().resume();
    }

    public static void evictFromMemoryCache(String url) {
        Fresco.getImagePipeline().evictFromMemoryCache(toUri(url));
    }

    public static void evictFromDiskCache(String url) {
        Fresco.getImagePipeline().evictFromDiskCache(toUri(url));
    }

    public static void evictFromCache(String url) {
        Fresco.getImagePipeline().evictFromCache(toUri(url));
    }

    /** A plain path names a local file. */
    private static Uri toUri(String url) {
        return url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
    }
}
