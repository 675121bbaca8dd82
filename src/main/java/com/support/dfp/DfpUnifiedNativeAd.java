/*
 * Loads a unified native ad through AdLoader and wraps the result in an AdmobNativeAd, which every
 * bind, view and source call forwards to. load builds image options from the config and requests
 * with or without EEA extras. It then reports 0 or 2 to LoadCallback and logs through AdLog under
 * the provider name "dfp". The forwarding methods call adImpl directly, so they need a successful
 * load first. registerView can also switch off clicks on tagged parts of the rendered view when
 * the config asks for it.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.admob.AdmobNativeAd;
import com.support.google.SdkConfig;
import com.support.google.ads.AdLog;
import com.support.google.ads.BaseNativeAd;
import com.support.google.ads.ConsentManager;
import com.support.google.ads.NativeAd;
import com.support.google.ads.view.ClickTags;

public class DfpUnifiedNativeAd extends BaseNativeAd implements NativeAd {

    private AdLoader adLoader;
    /**
     * Stays null until the unified-ad listener receives an ad; after that it is the delegate for
     * the forwarding methods.
     */
    private NativeAd adImpl;
    private Context context;
    private String adUnitId;
    private String placementId;
    /**
     * Supplies the unit id, the portrait flag used for image orientation and the small-click
     * switch read in registerView.
     */
    private SdkConfig.NativeAdConfig.NativeAdItemConfig adConfig;
    private ConsentManager consent;

    public DfpUnifiedNativeAd(String placementId, Context context, SdkConfig.NativeAdConfig.NativeAdItemConfig adConfig) {
        this.context = context;
        this.adConfig = adConfig;
        this.adUnitId = adConfig.unitId;
        this.placementId = placementId;
    }

    @Override
    public NativeAd load(NativeAd.LoadCallback callback) {
        try {
            // portrait true requests portrait images; anything else requests landscape.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setImageOrientation(adConfig.portrait ? NativeAdOptions.ORIENTATION_PORTRAIT : NativeAdOptions.ORIENTATION_LANDSCAPE)
                    .build();

            adLoader = new AdLoader.Builder(context, adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            // Each successful load builds a new wrapper, replacing any previous
                            // one without destroying it.
                            adImpl = new AdmobNativeAd(placementId, context, ad);
                            // The order is callback first, then notifyLoaded, then the success
                            // log.
                            callback.onLoadResult(DfpUnifiedNativeAd.this, 0);
                            notifyLoaded();
                            AdLog.log("native", placementId, getProviderName(), "load", "success");
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            // All load failures reach the caller as code 2; the numeric error code
                            // is kept only in the log text.
                            callback.onLoadResult(DfpUnifiedNativeAd.this, 2);
                            AdLog.log("native", placementId, getProviderName(), "load", "fails " + error);
                        }

                        @Override
                        public void onAdLoaded() {
                            // Only logs. Success is reported from the unified-ad listener above,
                            // so reporting here would notify the caller twice.
                            SdkLog.log("Native#dfp onAdLoaded");
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            // The consent manager is read inside the try, so an unset manager ends in the catch
            // below as failure 2. The bundle is attached only for EEA users with a non-null
            // bundle.
            Bundle bundle = consent.getEeaBundle();
            if (consent.isEea() && bundle != null) {
                AdLog.log("native", placementId, getProviderName(), "load", "start EEA");
                adLoader.loadAd(new PublisherAdRequest.Builder().addNetworkExtrasBundle(MediationNativeAdapter.class, bundle).build());
            } else {
                AdLog.log("native", placementId, getProviderName(), "load", "start non-EEA");
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }
        } catch (Exception | Error e) {
            AdLog.log("native", placementId, getProviderName(), "load", "fails " + e.getMessage());
            callback.onLoadResult(DfpUnifiedNativeAd.this, 2);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public View getView(int type, ViewGroup parent, NativeAd.NativeAdRenderListener listener) {
        return null;
    }

    @Override
    public String getSource() {
        return adImpl.getSource();
    }

    @Override
    public void registerView(View view, NativeAd.NativeAdRenderListener listener) {
        // The wrapped ad registers the whole view first; the pass below only clears clickable
        // flags on the found views.
        adImpl.registerView(view, listener);
        // For each tag, findViewWithTag returns the first matching view in the tree. That view is
        // made non-clickable, and if it is a ViewGroup its direct children are too; grandchildren
        // keep their flags. For example, a tagged layout holding a button inside a nested frame
        // leaves the button clickable. Tags with no match are skipped.
        if (adConfig.shouldSmallClick()) {
            String[] tags = ClickTags.getTags();
            for (String tag : tags) {
                View v = view.findViewWithTag(tag);
                if (v != null) {
                    v.setClickable(false);
                    if (v instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) v;
                        int count = vg.getChildCount();
                        for (int i = 0; i < count; i++) {
                            vg.getChildAt(i).setClickable(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindTitle(TextView title) {
        adImpl.bindTitle(title);
    }

    @Override
    public void bindDescription(TextView description) {
        adImpl.bindDescription(description);
    }

    @Override
    public void bindAction(TextView cta) {
        adImpl.bindAction(cta);
    }

    @Override
    public void bindIcon(ImageView iconView) {
        adImpl.bindIcon(iconView);
    }

    @Override
    public void bindMediaView(ViewGroup mediaView) {
        adImpl.bindMediaView(mediaView);
    }

    @Override
    public void bindAdChoices(ViewGroup adChoices) {
        adImpl.bindAdChoices(adChoices);
    }

    @Override
    public void bindPrice(TextView price) {
        adImpl.bindPrice(price);
    }

    @Override
    public void bindStore(TextView store) {
        adImpl.bindStore(store);
    }

    @Override
    public void bindRating(RatingBar rating) {
        adImpl.bindRating(rating);
    }

    /**
     * The provider label used in every AdLog entry written by this class.
     */
    public String getProviderName() {
        return "dfp";
    }

    @Override
    public void destroy() {
        // Destroys the wrapped ad only if a load succeeded. The loader reference is dropped so a
        // new load builds a fresh one.
        if (adImpl != null) adImpl.destroy();
        adLoader = null;
    }

    @Override
    public ViewGroup getAdView() {
        // Returns the wrapped ad's container, so this call also needs a completed load.
        return adImpl.getAdView();
    }

    @Override
    public void setConsentManager(ConsentManager manager) {
        consent = manager;
    }
}
