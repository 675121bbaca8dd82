/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * A loaded placeholder native ad: a headline, a body, an action word and a plain coloured image.
 */
public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image image = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(0x37, 0x47, 0x4f));
        }
    };

    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return image;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
