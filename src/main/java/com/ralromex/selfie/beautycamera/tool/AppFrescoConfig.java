package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;

import com.facebook.fresco.helper.a.b;

/**
 * Passes the base cache and memory settings through unchanged, so that ImageLoader can read them.
 */
public class AppFrescoConfig extends b {

  protected AppFrescoConfig(Context context) {
    super(context);
  }

  @Override protected com.facebook.cache.a.c a() {
    return super.a();
  }

  @Override protected com.facebook.cache.a.c b() {
    return super.b();
  }

  @Override protected com.facebook.common.memory.c c() {
    return super.c();
  }
}
