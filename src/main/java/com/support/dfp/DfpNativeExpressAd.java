/*
 * Wraps a native express ad view of fixed size as a NativeAd. The constructor creates and sizes
 * the view. load attaches a listener and sends a request, adding the EEA consent extras when they
 * are available. The outcome reaches the caller through LoadCallback as 0 for success or 2 for
 * failure. The bind and render methods do nothing because the view draws itself; callers take it
 * from getAdView, and destroy frees it so getAdView then returns null.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.google.SdkConfig;
import com.support.google.ads.BaseNativeAd;
import com.support.google.ads.ConsentManager;
import com.support.google.ads.NativeAd;

public class DfpNativeExpressAd extends BaseNativeAd implements NativeAd {

    private NativeExpressAdView adView;
    private ConsentManager consent;
    private String placementId;

    DfpNativeExpressAd(String placementId, Context context, SdkConfig.NativeAdConfig.NativeAdItemConfig adConfig) {
        this.placementId = placementId;
        adView = new NativeExpressAdView(context);
        adView.setAdUnitId(adConfig.unitId);
        // Both dimensions go through SdkEnv.fixDp before reaching AdSize, so the 274 by 178 size
        // is set once here and not per request.
        adView.setAdSize(new AdSize(SdkEnv.fixDp(274), SdkEnv.fixDp(178)));
    }

    @Override
    public NativeAd load(NativeAd.LoadCallback callback) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                SdkLog.log("Native#dfp ok");
                // The caller's callback sees the result before the BaseNativeAd listeners are
                // notified through notifyLoaded.
                callback.onLoadResult(DfpNativeExpressAd.this, 0);
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                SdkLog.log("Native#dfp error: " + error);
                // Every failure maps to code 2; the SDK error code appears only in the log.
                callback.onLoadResult(DfpNativeExpressAd.this, 2);
            }

            @Override
            public void onAdOpened() {

            }
        });

        try {
            // The consent manager is read inside the try. If setConsentManager was never called,
            // the exception is caught and reported as failure 2 instead of escaping load.
            Bundle bundle = consent.getEeaBundle();
            // Extras are attached only when the user is in the EEA and a bundle exists; an EEA
            // user with a null bundle gets a plain request.
            if (consent.isEea() && bundle != null) {
                SdkLog.log("Native#dfp EEA start");
                adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MediationNativeAdapter.class, bundle).build());
            } else {
                SdkLog.log("Native#dfp start");
                adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception | Error e) {
            callback.onLoadResult(DfpNativeExpressAd.this, 2);
            e.printStackTrace();
        }
        // Returns at once; the real result arrives later through the listener set above.
        return this;
    }

    @Override
    public View getView(int type, ViewGroup parent, NativeAd.NativeAdRenderListener listener) {
        // No inflated view is produced here; the renderable view is the one returned by getAdView.
        return null;
    }

    @Override
    public void registerView(View view, NativeAd.NativeAdRenderListener listener) {

    }

    @Override
    public void bindTitle(TextView title) {

    }

    @Override
    public void bindDescription(TextView description) {

    }

    @Override
    public void bindAction(TextView cta) {

    }

    @Override
    public void bindIcon(ImageView iconView) {

    }

    @Override
    public void bindMediaView(ViewGroup mediaView) {

    }

    @Override
    public void bindAdChoices(ViewGroup adChoices) {

    }

    @Override
    public void bindPrice(TextView price) {

    }

    @Override
    public void bindStore(TextView store) {

    }

    @Override
    public void bindRating(RatingBar rating) {

    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public void destroy() {
        releaseAdView();
    }

    @Override
    public ViewGroup getAdView() {
        return adView;
    }

    public void releaseAdView() {
        // The null check lets destroy and releaseAdView be called more than once.
        if (adView != null) adView.destroy();
        this.adView = null;
    }

    @Override
    public void setConsentManager(ConsentManager manager) {
        consent = manager;
    }
}
