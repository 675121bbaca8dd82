/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

/**
 * A ready-drawn native ad: loading fills the view with a placeholder of the ad size, on the main
 * thread; a request without a unit id or size fails.
 */
public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() {
    };

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Bundle extras = request.getNetworkExtrasBundle(MediationNativeAdapter.class);
                TextView placeholder = new TextView(getContext());
                placeholder.setText(extras != null && "1".equals(extras.getString("npa")) ? "Ad (non-personalized)" : "Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
                removeAllViews();
                addView(placeholder, new LayoutParams(adSize.getWidth(), adSize.getHeight()));
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Releases the ad: its content goes and its listener hears nothing more.
     */
    public void destroy() {
        adListener = new AdListener() {
        };
        removeAllViews();
    }
}
