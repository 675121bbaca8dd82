package com.android.client;

import android.app.Activity;
import android.content.Context;

import com.support.google.AdSdk;
import com.support.google.InitListener;
import com.support.google.ReferrerTracker;
import com.support.google.ads.AdManager;
import com.support.google.analytics.Tracker;

/**
 * The app's door to the bundled SDK: every screen hands its lifecycle here, and its events.
 */
public class AndroidSdk {
    private static Context started;
    private static volatile String extraData;

    /**
     * Starts the SDK once for the app (AdSdk.init is not to run twice) and hands each screen to
     * the ads.
     */
    public static void onCreate(Activity activity) {
        Context app = activity.getApplicationContext();
        if (started != app) {
            started = app;
            AdSdk.init(activity, new InitListener() {
                @Override
                public void onReceiveServerExtra(String extra) {
                    extraData = extra;
                }
            });
            ReferrerTracker.getInstance().scheduleReferrerCheck(activity);
        }
        AdManager.getInstance().onActivityCreate(activity);
        AdManager.getInstance().registerHome(activity);
    }

    public static void onResumeWithoutTransition(Activity activity) {
        AdManager.getInstance().onResumeAds(activity);
    }

    public static void onPause() {
        AdManager.getInstance().onPause();
    }

    /**
     * Records one event: the screen names it, and the button, label and value make its value.
     */
    public static void track(String screen, String button, String label, int value) {
        Tracker.getInstance().track(screen, button + "/" + label + "/" + value);
    }

    /**
     * The extra data of the server's config from the SDK's last sync, or null.
     */
    public static String getExtraData() {
        return extraData;
    }
}
