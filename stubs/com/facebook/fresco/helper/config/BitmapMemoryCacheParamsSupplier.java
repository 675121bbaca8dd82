/*
 * Stand-in for the fresco-helper library's bitmap memory cache sizing (com.facebook.fresco.helper),
 * which no registry serves: the decoded-bitmap cache takes a quarter of the app's heap class.
 */
package com.facebook.fresco.helper.config;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 256;
    private final ActivityManager activityManager;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = activityManager.getMemoryClass() / 4 * 1024 * 1024;
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
