package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.support.google.SdkConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A banner slot, kept by its id. A shown banner sits over the top screen's content, at the
 * Gravity given as its position, or inside a container the app attaches it to.
 */
public class BannerAd extends AdGroup {
    private static final Map<String, BannerAd> slots = new LinkedHashMap<>();

    private View shown;

    private BannerAd(String id) {
        super(id, 0);
    }

    public static synchronized BannerAd create(String id) {
        BannerAd slot = new BannerAd(id);
        slots.put(id, slot);
        return slot;
    }

    public static synchronized BannerAd get(String id) {
        return slots.get(id);
    }

    public static synchronized void clearAll() {
        for (BannerAd slot : slots.values()) {
            slot.close();
            slot.destroy();
        }
        slots.clear();
    }

    @Override
    protected AdUnit createAdUnit(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        return AdUnit.create(context, config, "Banner");
    }

    /**
     * The view of the first ready unit, or null.
     */
    public View getView() {
        for (AdUnit adUnit : adUnits) {
            if (adUnit.isReady()) {
                return adUnit.getView();
            }
        }
        return null;
    }

    public void show(int pos) {
        show(pos, 0);
    }

    /**
     * Shows the banner at pos (a Gravity), starting the animation resource anim when not 0.
     */
    public void show(int pos, int anim) {
        Activity activity = SdkEnv.getActivity();
        View view = getView();
        if (activity == null || view == null) {
            isAnyReady();
            return;
        }
        place(view);
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, pos));
        if (anim != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, anim));
        }
        showAd(null);
    }

    /**
     * Puts the banner into the container given (a ViewGroup).
     */
    public void attachView(View container) {
        View view = getView();
        if (view != null && container instanceof ViewGroup) {
            place(view);
            ((ViewGroup) container).addView(view);
            showAd(null);
        }
    }

    public void close() {
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    private void place(View view) {
        close();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        shown = view;
    }
}
