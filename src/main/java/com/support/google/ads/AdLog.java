package com.support.google.ads;

import com.android.common.SdkLog;

public class AdLog {
    /**
     * Builds the string only in debug mode, so the concatenation costs nothing otherwise. Fields
     * are joined with ':'.
     */
    public static void log(String action, String adId, String adType, String adPlatform, String params) {
        if (SdkLog.debug()) {
            SdkLog.log(action + ":" + adId + ":" + adType + ":" + adPlatform + ":" + params);
        }
    }
}
