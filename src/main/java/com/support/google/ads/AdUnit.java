package com.support.google.ads;

import android.content.Context;
import android.view.View;

import com.android.common.SdkLog;
import com.support.google.SdkConfig;
import com.support.google.analytics.Tracker;

/**
 * One ad unit of a network. The network's class is com.support.<platform>.<Banner|Full|Video>,
 * made with (Context, AdIdConfig).
 */
public abstract class AdUnit {
    protected final Context context;
    protected final SdkConfig.AdConfig.AdIdConfig config;
    protected ConsentManager consent;

    public AdUnit(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        this.context = context;
        this.config = config;
    }

    static AdUnit create(Context context, SdkConfig.AdConfig.AdIdConfig config, String kind) {
        try {
            return Class.forName(String.format("com.support.%s.%s", config.platform, kind))
                    .asSubclass(AdUnit.class)
                    .getConstructor(Context.class, SdkConfig.AdConfig.AdIdConfig.class)
                    .newInstance(context, config);
        } catch (Exception e) {
            SdkLog.log("Ads#no " + kind + " unit for " + config.platform + ": " + e);
            return null;
        }
    }

    public abstract boolean isReady();

    /**
     * Loads the unit; parallel is true when the whole group loads at once.
     */
    public abstract void load(AdLoadListener listener, boolean parallel);

    public abstract void show(AdShowListener listener);

    /**
     * The unit's view, for a banner; null for other kinds.
     */
    public View getView() {
        return null;
    }

    public void setConsent(ConsentManager consent) {
        this.consent = consent;
    }

    public void reportShow() {
        Tracker.getInstance().track("ad_show", config.platform + ":" + config.id);
    }

    public void reportClick() {
        Tracker.getInstance().track("ad_click", config.platform + ":" + config.id);
    }

    public void destroy() {
    }

    @Override
    public String toString() {
        return config.platform + ":" + config.id;
    }

    public interface AdLoadListener {
        void onAdLoadSuccess(AdUnit adUnit);

        void onAdLoadFails(AdUnit adUnit);
    }

    public interface AdShowListener {
        void onAdShow();

        void onAdClosed();

        void onAdClicked();

        void onAdReward(boolean finish);

        void onAdShowFails();
    }

    /**
     * Shown while the home-key ad waits for its delay.
     */
    public interface AdLoadingListener {
        void showLoading();

        void closeLoading();
    }
}
