/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
