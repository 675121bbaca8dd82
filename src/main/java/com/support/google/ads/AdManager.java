/*
 * Process-wide singleton that builds and fronts the ad slots. The first initOnce creates consent
 * and the optional master controller by reflection and sets up slots through loadAds, and
 * onActivityCreate builds full-screen and video slots once with the activity. Show, close and load
 * calls look a slot up by id, mostly on a task posted through SdkEnv.post, and report failure to
 * the listener when no slot exists. Home-key presses and exit requests become flags that
 * onResumeAds acts on, where a rotation ad may follow a delay, limited by a stored timestamp.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdsLifecycle;
import com.support.google.SdkConfig;
import com.support.google.ads.view.NativeAdView;

public class AdManager implements AdsLifecycle {

    /**
     * Created lazily by loadAds through createConsent and handed to every slot set up afterwards.
     */
    private ConsentManager consent;

    /**
     * These two flags make onActivityCreate build video and full-screen slots only the first time,
     * so later activity creations keep the existing slots.
     */
    private boolean videoInitialized;
    private boolean fullInitialized;

    private static final AdManager INSTANCE = new AdManager();

    /**
     * Optional controller for delicious ads; stays null when its class cannot be loaded, and every
     * delicious method then returns false or does nothing.
     */
    private DeliciousAdController master;

    /**
     * Makes initOnce run its setup once per process.
     */
    private boolean started;
    /**
     * Set by setExitPending; the next onResumeAds finishes the activity instead of showing
     * anything.
     */
    private boolean exitPending;
    /**
     * Set by onHomePressed and consumed by the next onResumeAds.
     */
    private boolean homePending;
    /**
     * Optional UI hook shown before a delayed home ad and closed when that ad closes or fails.
     */
    private AdUnit.AdLoadingListener loadingListener;

    public void setExitPending(boolean exitPending) {
        this.exitPending = exitPending;
    }


    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the consent implementation by class name; any failure, such as the class being absent,
     * falls back to DefaultConsent, so consent is not left null here.
     */
    private void createConsent(Context context) {
        try {
            SdkLog.log("Consent#create: gdpr");
            consent = Class.forName("com.support.gdpr.Consent").asSubclass(ConsentManager.class).newInstance();
            consent.init(context, SdkConfig.getInstance().gdpr);
        } catch (Exception e) {
            e.printStackTrace();
            consent = new DefaultConsent();
        }
    }

    /**
     * Closing happens on the posted task; an unknown id is ignored.
     */
    public final void closeBanner(final String id) {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#close banner");
                BannerAd bannerAd = BannerAd.get(id);
                if (bannerAd != null) {
                    bannerAd.close();
                }
            }
        });
    }

    /**
     * The banner is looked up when the posted task runs, not when this is called.
     */
    public final void showBanner(final String id, final int pos) {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show banner " + id + " pos " + pos);
                BannerAd bannerAd = BannerAd.get(id);
                if (bannerAd != null) {
                    bannerAd.show(pos);
                }
            }
        });
    }

    public final void showBannerWithAnimation(final String id, final int pos, final int anim) {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show banner " + id + " pos " + pos + " ani " + anim);
                BannerAd bannerAd = BannerAd.get(id);
                if (bannerAd != null) {
                    bannerAd.show(pos, anim);
                }
            }
        });
    }


    /**
     * Runs on the caller's thread, unlike showBanner; returns null for an unknown id.
     */
    public final View getBannerView(String id) {
        BannerAd bannerAd = BannerAd.get(id);
        if (bannerAd != null) {
            return bannerAd.getView();
        }
        return null;
    }


    public final void attachBannerView(String id, View adView) {
        BannerAd bannerAd = BannerAd.get(id);
        if (bannerAd != null) {
            bannerAd.attachView(adView);
        }
    }

    /**
     * An unknown id makes the posted task call onAdShowFails on a non-null listener.
     */
    public final void showFullAd(final String id, final AdUnit.AdShowListener listener) {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show full " + id);
                FullScreenAd fullScreenAd = FullScreenAd.get(id);
                if (fullScreenAd != null) {
                    fullScreenAd.show(listener);
                } else if (listener != null) {
                    listener.onAdShowFails();
                }
            }
        });
    }

    /**
     * Only logs, on the posted task; nothing is shown.
     */
    public final void logShowFull(final String id) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show full " + id);
            }
        });
    }

    public final void showVideoAd(final String id, final AdUnit.AdShowListener listener) {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show video " + id);
                VideoAd videoAd = VideoAd.get(id);
                if (videoAd != null) {
                    videoAd.showAd(listener);
                } else if (listener != null) {
                    listener.onAdShowFails();
                }
            }
        });
    }

    /**
     * True only when the video slot exists and one of its units is ready; the other branch only
     * logs.
     */
    public final boolean isRewardReady(String id) {
        VideoAd videoAd = VideoAd.get(id);
        if (videoAd != null) {
            if (videoAd.isAnyReady()) {
                Log.d("AdMaster", "reward ad available");
                return true;
            } else {
                Log.d("AdMaster", "reward ad NOT available, fire reload");
            }
        }
        return false;
    }

    public boolean isNativeReady(String id) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            return nativeAd.isReady();
        }
        return false;
    }

    /**
     * Returns null when no native slot has this id.
     */
    public View getNativeView(String id, int adIndex, NativeAd.NativeAdRenderListener listener) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            return nativeAd.getView(adIndex, listener);
        }
        return null;
    }

    public View getStyledNativeView(
            String id, int adIndex,
            int bgResId, int adViewId, NativeAd.NativeAdRenderListener listener, NativeAdView.NativeAdStyle adStyle) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            return nativeAd.getView(adIndex, bgResId, adViewId, listener, adStyle);
        }
        return null;
    }

    public void attachNativeView(String id, View adView) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            nativeAd.attachView(adView);
        }
    }

    /**
     * Rebuilds slots from the current config: video only when update is true and the context is an
     * Activity, full-screen only for an Activity, banner and native always. initOnce called from
     * onActivityCreate passes the application context, so it builds only banners and natives.
     */
    public void loadAds(Context context, boolean update) {

        SdkConfig sdkConfig = SdkConfig.getInstance();

        // Consent must exist before any setup below because each slot receives it.
        if (consent == null) {
            createConsent(context);
        }

        if (update && (context instanceof Activity)) {

            VideoAd.clearAll();
            for (SdkConfig.AdConfig adConfig : sdkConfig.videoAds.values()) {
                if (adConfig.enabled) {
                    VideoAd.create(adConfig.type).setup(context, adConfig, consent);
                }
            }
        }

        // clearAll runs even when no banners are configured, so a reload with an empty banner map
        // removes existing banners.
        BannerAd.clearAll();
        if (sdkConfig.bannerAds != null && sdkConfig.bannerAds.size() > 0) {
            for (SdkConfig.AdConfig adConfig : sdkConfig.bannerAds.values()) {
                if (adConfig.enabled) {
                    BannerAd.create(adConfig.type).setup(context, adConfig, consent);
                }
            }
        }

        FullScreenAd.clearAll();
        if (sdkConfig.fullAds != null && sdkConfig.fullAds.size() > 0 && (context instanceof Activity)) {
            for (SdkConfig.AdConfig adConfig : sdkConfig.fullAds.values()) {
                if (adConfig.enabled) {
                    FullScreenAd.create(adConfig.type).setup(context, adConfig, consent);
                }
            }
        }

        NativeAdSlot.clearAll();
        for (SdkConfig.NativeAdConfig adConfig : sdkConfig.nativeAds.values()) {
            if (adConfig.enabled) {
                NativeAdSlot.create(adConfig.type).setup(context, adConfig, consent);
            }
        }
    }

    /**
     * Relies on consent having been created by an earlier loadAds.
     */
    public boolean isConsentReady() {
        return consent.hasConsent();
    }

    /**
     * The refresh runs on the posted task.
     */
    public void refreshConsent() {

        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                consent.refresh();
            }
        });
    }

    /**
     * Order matters: initOnce creates consent before consent.onActivityCreate uses it, and
     * full-screen and video slots are built here with the activity.
     */
    public void onActivityCreate(Activity activity) {

        initOnce(activity.getApplicationContext());

        consent.onActivityCreate();

        SdkConfig sdkConfig = SdkConfig.getInstance();

        if (!fullInitialized) {
            FullScreenAd.clearAll();
            for (SdkConfig.AdConfig adConfig : sdkConfig.fullAds.values()) {
                if (adConfig.enabled) {
                    FullScreenAd.create(adConfig.type).setup(activity, adConfig, consent);
                }
            }
            fullInitialized = true;
        }

        if (!videoInitialized) {
            VideoAd.clearAll();
            for (SdkConfig.AdConfig adConfig : sdkConfig.videoAds.values()) {
                if (adConfig.enabled) {
                    VideoAd.create(adConfig.type).setup(activity, adConfig, consent);
                }
            }
            videoInitialized = true;
        }
    }

    /**
     * A failed attempt is only printed and leaves master null.
     */
    private void createMaster() {
        if (master == null) {
            try {
                SdkLog.log("delicious#create: master");
                master = Class.forName("com.support.delicious.Master").asSubclass(DeliciousAdController.class).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag flips under the lock but the setup runs outside it, so only the first caller
     * performs it and others return at once, possibly before it finishes.
     */
    public void initOnce(Context context) {
        boolean init = false;
        synchronized (this) {
            if (!started) {
                started = true;
                init = true;
            }
        }
        if (init) {
            createMaster();
            loadAds(context, false);
        }
    }

    public void registerHome(Activity activity) {
        SdkEnv.registerHomeKey(activity);
    }

    public void unregisterHome(Activity activity) {
        SdkEnv.unregisterHomeKey(activity);
    }

    public void onHomePressed() {
        //don't show loading now, wait for resume
        homePending = true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Called on resume: finishes the activity if an exit was flagged (and shows nothing), else,
     * after a home-key return, shows the rotation ad once.
     */
    public void onResumeAds(final Activity activity) {

        // An exit takes precedence over a pending home ad: both flags are cleared and the activity
        // finishes.
        if (exitPending) {
            exitPending = false;
            homePending = false;
            activity.finish();
            return;
        }

        if (homePending) {
            homePending = false;

            // Custom rotation skips the automatic ad here.
            if (SdkConfig.getInstance().isRotationEnabled()) {
                SdkConfig.RotationConfig config = SdkConfig.getInstance().rotation;
                if (!config.custom) {
                    // Readiness is checked now, and showHomeAd checks again after the delay and
                    // reports failure if nothing is ready then.
                    if (canShowHomeAd()) {
                        if (loadingListener != null) {
                            loadingListener.showLoading();
                        }
                        //delay show ad
                        SdkEnv.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                // Runs config.delay seconds later, e.g. a delay of 2 waits 2000
                                // ms.
                                showHomeAd(new AdUnit.AdShowListener() {
                                    @Override
                                    public void onAdShow() {

                                    }

                                    @Override
                                    public void onAdClosed() {
                                        if (loadingListener != null) {
                                            loadingListener.closeLoading();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdReward(boolean finish) {

                                    }

                                    @Override
                                    public void onAdShowFails() {
                                        // A failed show also closes the loading UI by reusing
                                        // onAdClosed.
                                        onAdClosed();
                                    }
                                });
                            }
                        }, config.delay * 1000);
                    }
                }
            }
        }
    }


    public void onPause() {

    }


    public void onStop() {

    }


    @Override
    public void destroy() {

    }

    /**
     * Requires the home state and rotation; AD_HOME_TIME is the last home-ad time in epoch
     * seconds, e.g. saved 1000, now 1090 and config.time 120 give 90 < 120, so false. It then
     * walks config.order with config.ids at the same index and returns true at the first ready
     * full or video slot, skipping other entries.
     */
    public boolean canShowHomeAd() {
        if (SdkEnv.isHome() && SdkConfig.getInstance().isRotationEnabled()) {
            int adShowTime = SdkCache.cache().getInt("AD_HOME_TIME", 0);
            SdkConfig.RotationConfig config = SdkConfig.getInstance().rotation;
            if (System.currentTimeMillis() / 1000 - adShowTime >= config.time) {
                for (int i = 0; i < config.order.length; i++) {
                    String id = config.ids[i];
                    if ("full".equals(config.order[i])) {
                        if (isFullReady(id)) {
                            return true;
                        }
                    } else if ("video".equals(config.order[i])) {
                        if (isRewardReady(id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the first ready entry in rotation order and records the time for canShowHomeAd, or
     * calls onAdShowFails at once, so listener must be non-null; the show itself is posted, so its
     * callbacks come later.
     */
    public void showHomeAd(AdUnit.AdShowListener listener) {

        SdkConfig.RotationConfig config = SdkConfig.getInstance().rotation;
        boolean success = false;
        for (int i = 0; i < config.order.length; i++) {
            String id = config.ids[i];
            if ("full".equals(config.order[i])) {
                if (isFullReady(id)) {
                    showFullAd(id, listener);
                    // Stored as int seconds since the epoch, matching the getInt read in
                    // canShowHomeAd.
                    SdkCache.cache().saveObject("AD_HOME_TIME", (int) (System.currentTimeMillis() / 1000));
                    success = true;
                    break;
                }
            } else if ("video".equals(config.order[i])) {
                if (isRewardReady(id)) {
                    showVideoAd(id, listener);
                    SdkCache.cache().saveObject("AD_HOME_TIME", (int) (System.currentTimeMillis() / 1000));
                    success = true;
                    break;
                }
            }
        }
        if (!success) {
            listener.onAdShowFails();
        }
    }

    public View getNativeViewWithView(String id, View templateView, NativeAd.NativeAdRenderListener listener) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            return nativeAd.getView(templateView, listener);
        }
        return null;
    }

    /**
     * Passes no template view; loadListener must be non-null when the id is unknown.
     */
    public void loadNativeAd(String id, int adIndex, NativeAd.NativeAdLoadListener loadListener, NativeAd.NativeAdRenderListener renderListener) {

        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            nativeAd.load(adIndex, null, loadListener, renderListener);
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Always loads index 0 into the given template view.
     */
    public void loadNativeAdInto(String id, View templateView, NativeAd.NativeAdLoadListener loadListener, NativeAd.NativeAdRenderListener renderListener) {

        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            nativeAd.load(0, templateView, loadListener, renderListener);
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Posted like showFullAd; an unknown id reports onAdLoadFails(null) to a non-null listener.
     */
    public void loadFullAd(final String id, final AdUnit.AdLoadListener loadListener) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#load full " + id);
                FullScreenAd fullScreenAd = FullScreenAd.get(id);
                if (fullScreenAd != null) {
                    fullScreenAd.load(loadListener);
                } else if (loadListener != null) {
                    loadListener.onAdLoadFails(null);
                }
            }
        });
    }

    public NativeAd getNativeAd(String id) {
        NativeAdSlot nativeAd = NativeAdSlot.get(id);
        if (nativeAd != null) {
            return nativeAd.getNativeAd();
        }
        return null;
    }

    public boolean isBannerReady(String id) {
        BannerAd bannerAd = BannerAd.get(id);
        if (bannerAd != null) {
            return bannerAd.isAnyReady();
        }
        return false;
    }

    public boolean isFullReady(String id) {
        FullScreenAd fullScreenAd = FullScreenAd.get(id);
        if (fullScreenAd != null) {
            return fullScreenAd.isAnyReady();
        }
        return false;
    }


    public boolean isDeliciousIconReady() {
        if (master != null) {
            return master.hasDeliciousIconAd();
        }
        return false;
    }

    public void showDeliciousIcon(final int ox, final int oy, final int dp, final int anchor, final String referral) {
        if (master != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    master.showDeliciousIconAd(ox, oy, dp, anchor, referral);
                }
            });
        }
    }

    public void closeDeliciousIcon() {
        if (master != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    master.closeDeliciousIconAd();
                }
            });
        }
    }


    public boolean isDeliciousBannerReady() {
        if (master == null) return false;
        return master.hasDeliciousBannerAd();
    }


    public void showDeliciousBanner(final int ox, final int oy, final int dw, final int dh, final String referral) {
        if (master != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    master.showDeliciousBannerAd(ox, oy, dw, dh, referral);
                }
            });
        }
    }


    public void closeDeliciousBanner() {
        if (master != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    master.closeDeliciousBannerAd();
                }
            });
        }
    }


    public boolean isDeliciousVideoReady() {
        if (master != null) {
            return master.hasDeliciousVideoAd();
        }
        return false;
    }


    public void showDeliciousVideo(final String referral) {
        if (master != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    master.showDeliciousVideoAd(referral);
                }
            });
        }
    }


    public boolean isDeliciousReady() {
        if (master == null) return false;
        return master.hasDeliciousAd();
    }


    public void setLoadingListener(AdUnit.AdLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

}
