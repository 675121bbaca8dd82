/*
 * Stand-in for an ad network behind the SDK's units (no ad network is rebuilt here): platform
 * "placeholder" in the config. A unit loads a plain placeholder on the main thread and shows it;
 * a unit without an id fails to load.
 */
package com.support.placeholder;

import android.content.Context;

import com.support.google.SdkConfig;

public class Full extends PlaceholderUnit {
    public Full(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        super(context, config);
    }

    @Override
    public void show(AdShowListener listener) {
        showFullScreen(listener, false);
    }
}
