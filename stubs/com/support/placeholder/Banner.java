/*
 * Stand-in for an ad network behind the SDK's units (no ad network is rebuilt here): platform
 * "placeholder" in the config. A unit loads a plain placeholder on the main thread and shows it;
 * a unit without an id fails to load.
 */
package com.support.placeholder;

import android.content.Context;
import android.view.View;

import com.support.google.SdkConfig;

public class Banner extends PlaceholderUnit {
    private View view;

    public Banner(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        super(context, config);
    }

    @Override
    public View getView() {
        if (view == null) {
            view = placeholder(context, "Ad " + config.id);
            view.setMinimumHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        }
        return view;
    }

    /**
     * A banner stays loaded while it shows.
     */
    @Override
    public void show(AdShowListener listener) {
        if (isReady()) {
            listener.onAdShow();
        } else {
            listener.onAdShowFails();
        }
    }
}
