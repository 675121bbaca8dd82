/*
 * Joins ad type, id, platform, action and params with colons into one line, logged only in debug.
 */
package com.support.google.ads;

import com.android.common.SdkLog;

public class AdLog {
    public static void log(String adType, String adId, String adPlatform, String action, String params) {
        if (SdkLog.debug()) {
            SdkLog.log(adType + ":" + adId + ":" + adPlatform + ":" + action + ":" + params);
        }
    }
}
