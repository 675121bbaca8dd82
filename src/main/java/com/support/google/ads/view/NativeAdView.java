package com.support.google.ads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.support.google.ads.NativeAd;

/**
 * Shows one native ad. The ad's parts go into the views of its content tagged with the names
 * below (android:tag); a network that draws its own ad fills the view with it instead.
 */
public class NativeAdView extends FrameLayout {
    public static final String TITLE = "ad_title";
    public static final String DESCRIPTION = "ad_description";
    public static final String ICON = "ad_icon";
    public static final String MEDIA = "ad_media";
    public static final String ACTION = "ad_action";
    public static final String CHOICES = "ad_choices";
    public static final String PRICE = "ad_price";
    public static final String STORE = "ad_store";
    public static final String RATING = "ad_rating";

    /**
     * Shows the ad in content, or in the plain template (icon, title, description, media,
     * action) when content is null.
     */
    public NativeAdView(Context context, NativeAd ad, View content, NativeAd.NativeAdRenderListener listener) {
        super(context);
        ViewGroup own = ad.getAdView();
        if (own != null && own.getParent() == null) {
            addView(own);
            return;
        }
        if (content == null) {
            content = template(context);
        }
        addView(content);
        bind(ad, content, listener);
    }

    /**
     * Binds each part of the ad into the view tagged for it, then registers the view.
     */
    public static void bind(NativeAd ad, View content, NativeAd.NativeAdRenderListener listener) {
        View v;
        if ((v = content.findViewWithTag(TITLE)) instanceof TextView) ad.bindTitle((TextView) v);
        if ((v = content.findViewWithTag(DESCRIPTION)) instanceof TextView) ad.bindDescription((TextView) v);
        if ((v = content.findViewWithTag(ACTION)) instanceof TextView) ad.bindAction((TextView) v);
        if ((v = content.findViewWithTag(ICON)) instanceof ImageView) ad.bindIcon((ImageView) v);
        if ((v = content.findViewWithTag(MEDIA)) instanceof ViewGroup) ad.bindMediaView((ViewGroup) v);
        if ((v = content.findViewWithTag(CHOICES)) instanceof ViewGroup) ad.bindAdChoices((ViewGroup) v);
        if ((v = content.findViewWithTag(PRICE)) instanceof TextView) ad.bindPrice((TextView) v);
        if ((v = content.findViewWithTag(STORE)) instanceof TextView) ad.bindStore((TextView) v);
        if ((v = content.findViewWithTag(RATING)) instanceof RatingBar) ad.bindRating((RatingBar) v);
        ad.registerView(content, listener);
    }

    private static View template(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        View[] parts = {new ImageView(context), new TextView(context), new TextView(context),
                new FrameLayout(context), new Button(context)};
        String[] tags = {ICON, TITLE, DESCRIPTION, MEDIA, ACTION};
        for (int i = 0; i < parts.length; i++) {
            parts[i].setTag(tags[i]);
            layout.addView(parts[i]);
        }
        return layout;
    }

    /**
     * A look the app may ask for; none is defined yet, so the ad keeps its view's own look.
     */
    public static class NativeAdStyle {
    }
}
