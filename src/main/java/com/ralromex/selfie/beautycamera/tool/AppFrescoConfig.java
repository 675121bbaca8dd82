/*
 * Re-exposes the parent ImageLoaderConfig's main and small disk cache settings and memory-trim
 * registry unchanged; because the overrides are declared in this package, ImageLoader can call
 * them when it builds the Fresco pipeline config.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.fresco.helper.config.ImageLoaderConfig;

public class AppFrescoConfig extends ImageLoaderConfig {

  protected AppFrescoConfig(Context context) {
    super(context);
  }

  @Override protected DiskCacheConfig getMainDiskCacheConfig() {
    return super.getMainDiskCacheConfig();
  }

  @Override protected DiskCacheConfig getSmallDiskCacheConfig() {
    return super.getSmallDiskCacheConfig();
  }

  @Override protected MemoryTrimmableRegistry getMemoryTrimmableRegistry() {
    return super.getMemoryTrimmableRegistry();
  }
}
