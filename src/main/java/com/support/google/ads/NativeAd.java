package com.support.google.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A native ad of one network: loaded, then either drawn by the network (getAdView) or bound
 * part by part into the app's views.
 */
public interface NativeAd {
    NativeAd load(LoadCallback callback);

    View getView(int type, ViewGroup parent, NativeAdRenderListener listener);

    void registerView(View view, NativeAdRenderListener listener);

    void bindTitle(TextView title);

    void bindDescription(TextView description);

    void bindAction(TextView cta);

    void bindIcon(ImageView iconView);

    void bindMediaView(ViewGroup mediaView);

    void bindAdChoices(ViewGroup adChoices);

    void bindPrice(TextView price);

    void bindStore(TextView store);

    void bindRating(RatingBar rating);

    String getSource();

    void destroy();

    ViewGroup getAdView();

    void setConsentManager(ConsentManager manager);

    interface LoadCallback {
        /**
         * result is 0 when the ad loaded, 2 when it failed.
         */
        void onLoadResult(NativeAd ad, int result);
    }

    /**
     * Handed with a view to the network that draws or registers it.
     */
    interface NativeAdRenderListener {
    }

    interface NativeAdLoadListener {
        void onNativeAdLoadFails();
    }
}
