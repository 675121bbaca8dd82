/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
