package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkEnv;
import com.support.google.SdkConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad consent. A consent module (com.support.gdpr.Consent, loaded by name when present) asks the
 * user and overrides these answers; without one, nobody in the EEA has consented, so ads there
 * are requested non-personalized (npa=1) when the config's gdpr is on.
 */
public abstract class ConsentManager {
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    /**
     * A consent module sets itself up here.
     */
    public void init(Context context, boolean gdpr) {
    }

    public boolean isEea() {
        return SdkConfig.getInstance().gdpr && EEA.contains(SdkEnv.env().country);
    }

    public boolean hasConsent() {
        return !isEea();
    }

    /**
     * The network extras for a request without consent, or null when consent is not needed.
     */
    public Bundle getEeaBundle() {
        if (hasConsent()) {
            return null;
        }
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public void refresh() {
    }

    public void onActivityCreate() {
    }
}
