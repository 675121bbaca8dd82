/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
