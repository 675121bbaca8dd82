/*
 * Wraps a Google unified native ad that has already loaded and copies its parts into views the app
 * supplies, one bind call per part, hiding any view whose part the ad lacks. load only reports
 * success, registerView keeps the container that getAdView later returns, and destroy releases the
 * Google ad.
 */
package com.support.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.support.google.ads.ConsentManager;
import com.support.google.ads.NativeAd;

import java.util.List;

/**
 * A loaded Google unified native ad, bound part by part into the app's views. A part the ad
 * lacks leaves its view hidden.
 */
public class AdmobNativeAd implements NativeAd {
    private final Context context;
    private final UnifiedNativeAd ad;
    private ViewGroup adView;

    public AdmobNativeAd(String placementId, Context context, UnifiedNativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    @Override
    public NativeAd load(LoadCallback callback) {
        // Result 0 means loaded. The callback runs synchronously, before load returns, because
        // there is nothing left to fetch.
        callback.onLoadResult(this, 0);
        return this;
    }

    @Override
    public View getView(int type, ViewGroup parent, NativeAdRenderListener listener) {
        return null;
    }

    @Override
    public void registerView(View view, NativeAdRenderListener listener) {
        // A view that is not a ViewGroup clears the stored container, so getAdView then returns
        // null.
        adView = view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    private static void text(TextView view, CharSequence text) {
        view.setText(text);
        // Only null hides the view. An empty string is set and the view stays visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindTitle(TextView title) {
        text(title, ad.getHeadline());
    }

    @Override
    public void bindDescription(TextView description) {
        text(description, ad.getBody());
    }

    @Override
    public void bindAction(TextView cta) {
        text(cta, ad.getCallToAction());
    }

    @Override
    public void bindIcon(ImageView iconView) {
        Image icon = ad.getIcon();
        // Without an icon the drawable is cleared as well as hidden, so an icon from an earlier
        // binding of the same view doesn't remain.
        iconView.setImageDrawable(icon == null ? null : icon.getDrawable());
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindMediaView(ViewGroup mediaView) {
        // Clearing first stops a second bind from stacking images. With no images the container
        // stays empty but keeps its visibility.
        mediaView.removeAllViews();
        List<Image> images = ad.getImages();
        if (images != null && !images.isEmpty()) {
            ImageView image = new ImageView(context);
            // Only the first image is shown. It takes the full width and the height of its
            // drawable.
            image.setImageDrawable(images.get(0).getDrawable());
            mediaView.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Google draws its own AdChoices mark on the ad, so this container stays empty.
     */
    @Override
    public void bindAdChoices(ViewGroup adChoices) {
        adChoices.removeAllViews();
    }

    @Override
    public void bindPrice(TextView price) {
        text(price, ad.getPrice());
    }

    @Override
    public void bindStore(TextView store) {
        text(store, ad.getStore());
    }

    @Override
    public void bindRating(RatingBar rating) {
        Double stars = ad.getStarRating();
        // A missing rating sets 0 stars and hides the bar, so the Double is never unboxed while
        // null.
        rating.setRating(stars == null ? 0 : stars.floatValue());
        rating.setVisibility(stars == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getSource() {
        return "admob";
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public ViewGroup getAdView() {
        return adView;
    }

    /**
     * The ad has loaded already; consent went with the request that loaded it.
     */
    @Override
    public void setConsentManager(ConsentManager manager) {
    }
}
