package com.support.google.ads.view;

/**
 * Tags of the parts of a native ad view that take no click when only the action button should.
 */
public class ClickTags {
    public static String[] getTags() {
        return new String[]{NativeAdView.TITLE, NativeAdView.DESCRIPTION, NativeAdView.ICON, NativeAdView.MEDIA};
    }
}
