/*
 * Keeps a registry of rewarded video slots keyed by id: create builds a slot and stores it, get
 * looks one up, and clearAll destroys every stored slot and then empties the map. All three work
 * on the one static map under the class lock.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.SdkConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rewarded video slot, kept by its id.
 */
public class VideoAd extends AdGroup {
    private static final Map<String, VideoAd> slots = new LinkedHashMap<>();

    private VideoAd(String id) {
        super(id, 0);
    }

    /**
     * A second create with the same id replaces the earlier map entry, so clearAll afterwards
     * reaches only the newer slot.
     */
    public static synchronized VideoAd create(String id) {
        VideoAd slot = new VideoAd(id);
        slots.put(id, slot);
        return slot;
    }

    public static synchronized VideoAd get(String id) {
        return slots.get(id);
    }

    public static synchronized void clearAll() {
        for (VideoAd slot : slots.values()) {
            slot.destroy();
        }
        slots.clear();
    }

    @Override
    protected AdUnit createAdUnit(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        return AdUnit.create(context, config, "Video");
    }
}
