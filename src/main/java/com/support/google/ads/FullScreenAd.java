/*
 * Keeps interstitial slots in a static registry by id. Each slot builds its units by reflection as
 * the platform's "Full" class, and show returns the result of showAd.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.SdkConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An interstitial slot, kept by its id.
 */
public class FullScreenAd extends AdGroup {
    private static final Map<String, FullScreenAd> slots = new LinkedHashMap<>();

    private FullScreenAd(String id) {
        super(id, 0);
    }

    public static synchronized FullScreenAd create(String id) {
        FullScreenAd slot = new FullScreenAd(id);
        // A second create with the same id replaces the map entry. The earlier slot is then out of
        // reach of get and clearAll.
        slots.put(id, slot);
        return slot;
    }

    public static synchronized FullScreenAd get(String id) {
        return slots.get(id);
    }

    public static synchronized void clearAll() {
        for (FullScreenAd slot : slots.values()) {
            // Every slot is destroyed before the registry is emptied.
            slot.destroy();
        }
        slots.clear();
    }

    @Override
    protected AdUnit createAdUnit(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        return AdUnit.create(context, config, "Full");
    }

    public boolean show(AdUnit.AdShowListener listener) {
        return showAd(listener);
    }
}
