package com.support.google.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkLog;
import com.support.google.AdsLifecycle;
import com.support.google.SdkConfig;
import com.support.google.ads.view.NativeAdView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A native ad slot, kept by its id: one ad per configured unit, at the unit's index. A unit's
 * class is com.support.<platform>.<Platform>UnifiedNativeAd, or <Platform>NativeExpressAd for
 * format "express", made with (slot id, Context, NativeAdItemConfig).
 */
public class NativeAdSlot implements AdsLifecycle {
    private static final Map<String, NativeAdSlot> slots = new LinkedHashMap<>();

    private final String id;
    private final ArrayList<NativeAd> ads = new ArrayList<>();
    private Context context;

    private NativeAdSlot(String id) {
        this.id = id;
    }

    public static synchronized NativeAdSlot create(String id) {
        NativeAdSlot slot = new NativeAdSlot(id);
        slots.put(id, slot);
        return slot;
    }

    public static synchronized NativeAdSlot get(String id) {
        return slots.get(id);
    }

    public static synchronized void clearAll() {
        for (NativeAdSlot slot : slots.values()) {
            slot.destroy();
        }
        slots.clear();
    }

    /**
     * Makes the slot's ads and, when the config caches them, loads each.
     */
    public void setup(Context context, SdkConfig.NativeAdConfig config, ConsentManager consent) {
        this.context = context;
        for (SdkConfig.NativeAdConfig.NativeAdItemConfig item : config.items) {
            NativeAd ad = createAd(item);
            if (ad != null) {
                ad.setConsentManager(consent);
                ads.add(ad);
            }
        }
        if (config.cache) {
            for (int i = 0; i < ads.size(); i++) {
                load(i, null, null, null);
            }
        }
    }

    private NativeAd createAd(SdkConfig.NativeAdConfig.NativeAdItemConfig item) {
        String platform = item.platform;
        String name = Character.toUpperCase(platform.charAt(0)) + platform.substring(1)
                + ("express".equals(item.format) ? "NativeExpressAd" : "UnifiedNativeAd");
        try {
            Constructor<? extends NativeAd> constructor = Class.forName("com.support." + platform + "." + name)
                    .asSubclass(NativeAd.class)
                    .getDeclaredConstructor(String.class, Context.class, SdkConfig.NativeAdConfig.NativeAdItemConfig.class);
            constructor.setAccessible(true);
            return constructor.newInstance(id, context, item);
        } catch (Exception e) {
            SdkLog.log("Native#no unit " + name + ": " + e);
            return null;
        }
    }

    private static boolean loaded(NativeAd ad) {
        return ad instanceof BaseNativeAd && ((BaseNativeAd) ad).isLoaded();
    }

    private NativeAd readyAt(int index) {
        return index >= 0 && index < ads.size() && loaded(ads.get(index)) ? ads.get(index) : null;
    }

    public boolean isReady() {
        return getNativeAd() != null;
    }

    /**
     * The first loaded ad, or null.
     */
    public NativeAd getNativeAd() {
        for (NativeAd ad : ads) {
            if (loaded(ad)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * The loaded ad at index in the plain template, or null.
     */
    public View getView(int index, NativeAd.NativeAdRenderListener listener) {
        NativeAd ad = readyAt(index);
        return ad == null ? null : new NativeAdView(context, ad, null, listener);
    }

    /**
     * The loaded ad at index in the layout adViewId (its views tagged as NativeAdView names),
     * over the background bgResId; 0 leaves either out.
     */
    public View getView(int index, int bgResId, int adViewId, NativeAd.NativeAdRenderListener listener,
                        NativeAdView.NativeAdStyle style) {
        NativeAd ad = readyAt(index);
        if (ad == null) {
            return null;
        }
        View content = adViewId != 0 ? LayoutInflater.from(context).inflate(adViewId, null) : null;
        NativeAdView view = new NativeAdView(context, ad, content, listener);
        if (bgResId != 0) {
            view.setBackgroundResource(bgResId);
        }
        return view;
    }

    /**
     * Binds the first loaded ad into the app's own tagged view.
     */
    public View getView(View templateView, NativeAd.NativeAdRenderListener listener) {
        NativeAd ad = getNativeAd();
        if (ad == null) {
            return null;
        }
        NativeAdView.bind(ad, templateView, listener);
        return templateView;
    }

    /**
     * Puts the first loaded ad, in the plain template, into the container given (a ViewGroup).
     */
    public void attachView(View container) {
        NativeAd ad = getNativeAd();
        if (ad != null && container instanceof ViewGroup) {
            ((ViewGroup) container).addView(new NativeAdView(context, ad, null, null));
        }
    }

    /**
     * Loads the ad at index; once loaded it is bound into templateView when one is given.
     */
    public void load(int index, final View templateView, final NativeAd.NativeAdLoadListener loadListener,
                     final NativeAd.NativeAdRenderListener renderListener) {
        if (index < 0 || index >= ads.size()) {
            if (loadListener != null) {
                loadListener.onNativeAdLoadFails();
            }
            return;
        }
        ads.get(index).load(new NativeAd.LoadCallback() {
            @Override
            public void onLoadResult(NativeAd ad, int result) {
                if (result != 0) {
                    SdkLog.log("Native#" + id + " load fails");
                    if (loadListener != null) {
                        loadListener.onNativeAdLoadFails();
                    }
                } else if (templateView != null) {
                    NativeAdView.bind(ad, templateView, renderListener);
                }
            }
        });
    }

    @Override
    public void destroy() {
        for (NativeAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
    }
}
