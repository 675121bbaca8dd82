/*
 * Drives AdManager on an activity built fresh for each test and checks what reaches the screen:
 * the banner's attachment, the dialog text of full-screen ads, listener events, native views and
 * the home ad's rotation. Tests change SdkConfig fields before loadAds, which builds every slot
 * again, and idle the main looper so loads, shows and closes finish before asserting.
 */
package com.support.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.activity.BaseActivityTest;
import com.android.common.SdkCache;
import com.google.android.gms.ads.NativeExpressAdView;
import com.support.google.SdkConfig;
import com.support.google.ads.view.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final AdManager ads = AdManager.getInstance();
    private ActivityController<BaseActivityTest.Screen> screen;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds every slot again for this test's screen and lets the units load. */
    private void loadAds() {
        ads.loadAds(screen.get(), true);
        idle();
    }

    /**
     * One word per callback, so the string records the order of events; closed and fails add no
     * trailing space, as they are expected last.
     */
    static class Heard implements AdUnit.AdShowListener {
        String events = "";

        public void onAdShow() {
            events += "show ";
        }

        public void onAdClosed() {
            events += "closed";
        }

        public void onAdClicked() {
            events += "click ";
        }

        public void onAdReward(boolean finish) {
            events += "reward ";
        }

        public void onAdShowFails() {
            events += "fails";
        }
    }

    /** Closes the full-screen ad on show and tells its text. */
    private static String closeShownAd() {
        // The content is read before dismissing, as the ad's text is its first child; idling after
        // dismiss lets the close reach the listener and the slot.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ViewGroup content = shown.findViewById(android.R.id.content);
        shown.dismiss();
        idle();
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void slotsShowTheirLoadedUnitsAndReloadAfterAClose() {
        // With the first full id blank, that unit fails and the slot shows the second id, full-2,
        // as the dialog text proves.
        SdkConfig.getInstance().fullAds.get("full").ids.get(0).id = "";
        loadAds();

        ads.showBanner("banner", Gravity.BOTTOM);
        idle();
        assertNotNull(ads.getBannerView("banner").getParent());

        Heard full = new Heard();
        ads.showFullAd("full", full);
        idle();
        assertEquals("Ad full-2\n(tap to close)", closeShownAd());
        assertEquals("show closed", full.events);
        // Ready again right after the close, because the slot loads anew when its shown ad is
        // closed.
        assertTrue(ads.isFullReady("full"));

        Heard video = new Heard();
        ads.showVideoAd("video", video);
        idle();
        closeShownAd();
        assertEquals("show reward closed", video.events);

        assertFalse(ads.isConsentReady());
        // Position 0 is a unified view whose title and description are found by tag; position 1
        // wraps a NativeExpressAdView.
        View unified = ads.getNativeView("native", 0, null);
        assertEquals("Ad", ((TextView) unified.findViewWithTag(NativeAdView.TITLE)).getText().toString());
        assertEquals("Placeholder ad (non-personalized)",
                ((TextView) unified.findViewWithTag(NativeAdView.DESCRIPTION)).getText().toString());
        View express = ads.getNativeView("native", 1, null);
        assertTrue(((ViewGroup) express).getChildAt(0) instanceof NativeExpressAdView);

        // a native unit that failed to load gives no view, and is released when the slots are built again
        SdkConfig.getInstance().nativeAds.get("native").items.get(0).unitId = "";
        loadAds();
        assertNull(ads.getNativeView("native", 0, null));
        loadAds();
        assertTrue(((ViewGroup) ads.getNativeView("native", 1, null)).getChildAt(0) instanceof NativeExpressAdView);
    }

    /** Leaves the app with the home key and comes back, as far as the home ad's delay. */
    private void homeAndBack() {
        // The homekey reason marks leaving by the home key; the activity then runs pause through
        // resume, and the looper advances by rotation.delay seconds, the wait before a home ad.
        screen.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SdkConfig.getInstance().rotation.delay));
    }

    @Test
    public void homeAdShowsTheFirstReadySlotInOrderAtMostOncePerPeriod() {
        // With cache off for the full slot, the home ad passes it over and shows video, next in
        // the rotation order of full then video.
        SdkConfig.getInstance().fullAds.get("full").cache = false;
        loadAds();

        homeAndBack();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Ad video-1\n(tap to close)", closeShownAd());

        homeAndBack();
        // A second return within the period shows no new dialog.
        assertSame(first, ShadowDialog.getLatestDialog());

        SdkCache cache = SdkCache.cache();
        // Moving AD_HOME_TIME back by rotation.time makes the last home ad a full period old, so
        // the next return shows one again.
        cache.saveObject("AD_HOME_TIME", cache.getInt("AD_HOME_TIME", 0) - (int) SdkConfig.getInstance().rotation.time);
        homeAndBack();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("Ad video-1\n(tap to close)", closeShownAd());
    }
}
