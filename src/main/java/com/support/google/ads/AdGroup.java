/*
 * Turns one ordered list of ad units, built from an ad config, into one ad slot: setup creates a
 * unit for each platform registered on the device and may start a load, and later calls check
 * readiness, load and show across the units. Loading runs either in parallel over all units or
 * sequentially. A sequential round tries one unit at a time and moves on only after a failure,
 * guarded by the loading flag, the index cursor and a 10-second stale timeout. Showing picks the
 * first ready unit and wraps the caller's listener so the unit gets show and click reports.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdsLifecycle;
import com.support.google.SdkConfig;

import java.util.ArrayList;

public abstract class AdGroup implements AdsLifecycle {
    /**
     * Consent state handed to every unit created in setup.
     */
    protected ConsentManager consent;

    /**
     * Units in config order; showAd and each sequential round walk them from the front.
     */
    protected ArrayList<AdUnit> adUnits = new ArrayList<>();

    /**
     * Copied from config.loadAll; makes load use the parallel path instead of the sequential one.
     */
    protected boolean loadAllAtOnce;

    protected Context appContext;
    protected String tag;
    protected int priority;
    /**
     * From config.cache; when true, setup loads at once, and a miss in isAnyReady or showAd, an ad
     * close and a show failure each start a new load.
     */
    protected boolean autoLoad;
    /**
     * Position of the next unit to try in a sequential round; reset to 0 at each new round and
     * wrapped by nextIndex.
     */
    private int index;
    /**
     * Set while a sequential round is in flight so overlapping calls are rejected; cleared on
     * success, after every unit fails, or by the stale check.
     */
    private boolean loading;

    public AdGroup(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }


    /**
     * Only platforms marked 1 in registeredNames get a unit; an unregistered platform is logged as
     * not supported. Units stay in config order, which sets show priority.
     */
    void setup(Context context, SdkConfig.AdConfig config, ConsentManager consent) {

        // Keeps the application context, though createAdUnit still receives the context passed in.
        appContext = context.getApplicationContext();
        autoLoad = config.cache;
        this.consent = consent;
        loadAllAtOnce = config.loadAll;
        for (SdkConfig.AdConfig.AdIdConfig unit : config.ids) {
            // Integer.valueOf(1).equals avoids unboxing, so a platform absent from registeredNames
            // (null) simply counts as unsupported.
            if (Integer.valueOf(1).equals(SdkConfig.registeredNames.get(unit.platform))) {
                AdUnit adUnit = createAdUnit(context, unit);
                // A null from createAdUnit drops that id with no log line.
                if (adUnit != null) {
                    adUnit.setConsent(consent);
                    adUnits.add(adUnit);
                }
            } else {
                SdkLog.log("Ads#platform " + unit.platform + " is not supported in this device");
            }
        }
        if (autoLoad) {
            loadAds();
        }
    }

    /**
     * Builds the platform-specific unit for one id config; returning null skips that id.
     */
    protected abstract AdUnit createAdUnit(Context context, SdkConfig.AdConfig.AdIdConfig config);


    /**
     * Returns true as soon as any unit is ready; otherwise posts a load and returns false, so a
     * caller polling this drives loading.
     */
    public boolean isAnyReady() {

        for (AdUnit adUnit : adUnits) {
            if (adUnit.isReady()) {
                return true;
            }
        }

        //nothing ready, trigger a load
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                // autoLoad is read when the posted task runs, not when isAnyReady was called, and
                // the outcome goes only to the dummy listener.
                if (autoLoad)
                    load(dummyListener);
            }
        });
        return false;
    }

    protected void loadAds() {

        load(dummyListener);
    }


    /**
     * Chooses the path from loadAllAtOnce; both paths accept a null listener.
     */
    public void load(AdUnit.AdLoadListener listener) {
        if (loadAllAtOnce) {
            loadAllParallel(listener);
        } else {
            loadOneByOne(listener);
        }
    }

    /**
     * Listener for loads nobody waits on; it only logs the outcome.
     */
    private AdUnit.AdLoadListener dummyListener = new AdUnit.AdLoadListener() {
        @Override
        public void onAdLoadSuccess(AdUnit adUnit) {
            SdkLog.log("Ads#dummy load success " + adUnit);
        }

        @Override
        public void onAdLoadFails(AdUnit adUnit) {
            SdkLog.log("Ads#dummy load fails " + adUnit);
        }
    };

    /**
     * Wall-clock start of the current sequential round, used by the 10-second stale check.
     */
    private long loadStartTime = 0;

    /**
     * Starts one sequential round unless one is running; a rejected call gets onAdLoadFails(null)
     * at once.
     */
    private synchronized void loadOneByOne(final AdUnit.AdLoadListener listener) {
        if (loading) {
            // A round older than 10 seconds is treated as lost, e.g. started at t=0 and called
            // again at t=12000 ms, so a new round can begin.
            if ((System.currentTimeMillis() - loadStartTime) > 10 * 1000) {
                SdkLog.log("Waiting for 10s, but no callback invoked");
                loading = false;
            }
        }

        if (!loading) {
            index = 0;
            loading = true;
            loadStartTime = System.currentTimeMillis();
            SdkLog.log("Load one by one, " + tag + " total size: " + adUnits.size());
            // With an empty unit list loadNext does nothing and no callback fires, so loading
            // stays set until the stale check clears it on a later call.
            loadNext(new AdUnit.AdLoadListener() {
                // Counts units left to try, e.g. with 3 units each failure lowers it 3 to 2 to 1
                // and tries the next unit, and the third failure reaches 0 and reports one
                // failure.
                int remaining = adUnits.size();

                @Override
                public void onAdLoadSuccess(AdUnit adUnit) {
                    // The first success ends the round; later units are not tried.
                    loading = false;
                    SdkLog.log("Ads#" + tag + " load one success " + adUnit);
                    if (listener != null) {
                        listener.onAdLoadSuccess(adUnit);
                    }
                }

                @Override
                public void onAdLoadFails(AdUnit adUnit) {
                    SdkLog.log("Ads#" + tag + " load one fails " + remaining + " " + adUnit);
                    remaining--;
                    if (remaining > 0) {
                        // Reuses this same listener, so remaining carries across the whole round.
                        loadNext(this);
                    } else {
                        loading = false;
                        if (listener != null) {
                            listener.onAdLoadFails(adUnit);
                        }
                    }
                }
            });
        } else {
            SdkLog.log("Ads#" + tag + " is loading... ignore... 1");
            if (listener != null) {
                listener.onAdLoadFails(null);
            }
        }
    }

    /**
     * Advances the cursor and wraps to 0 at the end, e.g. index 2 of size 3 becomes 0.
     */
    private static int nextIndex(int index, int size) {
        index++;
        if (index >= size) {
            index = 0;
        }
        return index;
    }

    /**
     * A ready unit reports success at once without loading, otherwise the unit loads with this
     * listener; either way the cursor then moves on for the next attempt.
     */
    private void loadNext(AdUnit.AdLoadListener listener) {
        if (index < adUnits.size()) {
            AdUnit adUnit = adUnits.get(index);
            SdkLog.log("Ad Class " + adUnit.getClass().getName());

            if (adUnit.isReady()) {
                SdkLog.log("Ads#" + tag + " valid, load success...");
                listener.onAdLoadSuccess(adUnit);
            } else {
                SdkLog.log("Ads#" + tag + " load one start...");
                adUnit.load(listener, false);
            }
            index = nextIndex(index, adUnits.size());
        }
    }


    /**
     * Starts every unit at once, and ready units report success during the loop itself; the caller
     * hears only the first success, and a failure only once failures reach the unit count.
     */
    private void loadAllParallel(final AdUnit.AdLoadListener listener) {


        SdkLog.log("Ads#" + tag + " load all start...");
        AdUnit.AdLoadListener all = new AdUnit.AdLoadListener() {
            // Created per call, so separate parallel loads do not share this lock.
            private final Boolean lock = true;
            // Counts down failures only, so e.g. 3 units with one success and two failures stop at
            // 1 and the caller never gets onAdLoadFails.
            private int remaining = adUnits.size();
            // Keeps the caller to at most one success even when several units finish.
            boolean succeeded;

            @Override
            public void onAdLoadSuccess(AdUnit adUnit) {
                synchronized (lock) {
                    if (!succeeded) {
                        succeeded = true;
                        if (listener != null) {
                            listener.onAdLoadSuccess(adUnit);
                        }
                    }

                    SdkLog.log("Ads#" + tag + " load all success " + adUnit);
                }
            }

            @Override
            public void onAdLoadFails(AdUnit adUnit) {
                SdkLog.log("Ads#" + tag + " load all fails " + adUnit);
                remaining--;
                if (remaining <= 0) {
                    if (listener != null) {
                        listener.onAdLoadFails(adUnit);
                    }
                }
            }
        };

        for (AdUnit adUnit : adUnits) {
            if (adUnit.isReady()) {
                all.onAdLoadSuccess(adUnit);
            } else {
                adUnit.load(all, true);
            }
        }
    }


    /**
     * Shows the first ready unit in list order and returns true once the show is requested; with
     * none ready it starts a load when autoLoad is on, calls onAdShowFails and returns false.
     */
    protected boolean showAd(final AdUnit.AdShowListener listener) {

        for (final AdUnit adUnit : adUnits) {
            if (adUnit.isReady()) {
                // The wrapper reports show and click to the unit before forwarding, and on close
                // or show failure starts a reload first when autoLoad is on.
                adUnit.show(new AdUnit.AdShowListener() {
                    @Override
                    public void onAdShow() {
                        adUnit.reportShow();
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (autoLoad) {
                            Log.d("Ads", "AdClosed, load other ad");
                            loadAds();
                        }

                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdClicked() {

                        adUnit.reportClick();
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdReward(boolean finish) {
                        if (listener != null) {
                            listener.onAdReward(finish);
                        }
                    }

                    @Override
                    public void onAdShowFails() {
                        if (autoLoad) {
                            loadAds();
                        }

                        if (listener != null) {
                            listener.onAdShowFails();
                        }
                    }
                });
                // The fade transition is applied right after requesting the show, and only when an
                // activity is available.
                Activity activity = SdkEnv.getActivity();
                if (activity != null) {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return true;
            }
        }

        if (autoLoad) {
            load(dummyListener);
        }
        if (listener != null) {
            listener.onAdShowFails();
        }
        return false;
    }

    /**
     * Destroys each unit and then empties the list, so later checks and shows find no units.
     */
    @Override
    public void destroy() {
        for (final AdUnit adUnit : adUnits) {
            adUnit.destroy();
        }
        try {
            adUnits.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
