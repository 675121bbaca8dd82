package com.support.google.ads;

/**
 * Base of the networks' native ads: remembers that the ad has loaded.
 */
public class BaseNativeAd {
    private volatile boolean loaded;

    public BaseNativeAd() {
    }

    protected void notifyLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
