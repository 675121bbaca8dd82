package com.support.google.ads;

/**
 * The cross-promotion module (com.support.delicious.Master, loaded by name when present), which
 * shows the promoted apps' cached creatives.
 */
public abstract class DeliciousAdController {
    public abstract boolean hasDeliciousAd();

    public abstract boolean hasDeliciousIconAd();

    public abstract void showDeliciousIconAd(int ox, int oy, int dp, int anchor, String referral);

    public abstract void closeDeliciousIconAd();

    public abstract boolean hasDeliciousBannerAd();

    public abstract void showDeliciousBannerAd(int ox, int oy, int dw, int dh, String referral);

    public abstract void closeDeliciousBannerAd();

    public abstract boolean hasDeliciousVideoAd();

    public abstract void showDeliciousVideoAd(String referral);
}
