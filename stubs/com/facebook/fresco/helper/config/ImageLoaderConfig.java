/*
 * Stand-in for the fresco-helper library's pipeline settings (com.facebook.fresco.helper), which no
 * registry serves: the main and small-image disk caches in the app's cache folder, and the registry
 * that trims Fresco's memory pools when the system is short of memory. Subclassed by AppFrescoConfig.
 */
package com.facebook.fresco.helper.config;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageLoaderConfig {
    private static final long MAIN_CACHE_SIZE = 60L * 1024 * 1024;
    private static final long SMALL_CACHE_SIZE = 20L * 1024 * 1024;
    private final Context context;

    protected ImageLoaderConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    protected DiskCacheConfig getMainDiskCacheConfig() {
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("fresco_main")
                .setMaxCacheSize(MAIN_CACHE_SIZE)
                .build();
    }

    protected DiskCacheConfig getSmallDiskCacheConfig() {
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("fresco_small")
                .setMaxCacheSize(SMALL_CACHE_SIZE)
                .build();
    }

    /** Hands the system's memory warnings on to every registered Fresco pool. */
    protected MemoryTrimmableRegistry getMemoryTrimmableRegistry() {
        final List<MemoryTrimmable> trimmables = new CopyOnWriteArrayList<>();
        context.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                MemoryTrimType type = level >= TRIM_MEMORY_COMPLETE ? MemoryTrimType.OnSystemLowMemoryWhileAppInBackground
                        : level >= TRIM_MEMORY_BACKGROUND ? MemoryTrimType.OnAppBackgrounded
                        : MemoryTrimType.OnCloseToDalvikHeapLimit;
                for (MemoryTrimmable trimmable : trimmables) {
                    trimmable.trim(type);
                }
            }

            @Override
            public void onLowMemory() {
                onTrimMemory(TRIM_MEMORY_COMPLETE);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });
        return new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                trimmables.add(trimmable);
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
                trimmables.remove(trimmable);
            }
        };
    }
}
