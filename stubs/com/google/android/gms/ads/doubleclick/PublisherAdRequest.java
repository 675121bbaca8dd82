/*
 * Stand-in for Google Mobile Ads (play-services-ads), whose releases that fit this support-library
 * build are not served here: only the members the SDK calls, loading plain placeholder ads.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<Class<?>, Bundle> extras;

    private PublisherAdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras);
        }
    }
}
