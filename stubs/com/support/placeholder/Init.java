/*
 * Stand-in for an ad network behind the SDK's units (no ad network is rebuilt here): platform
 * "placeholder" in the config. A unit loads a plain placeholder on the main thread and shows it;
 * a unit without an id fails to load.
 */
package com.support.placeholder;

import android.content.Context;

/**
 * The network's module start, called by name from AdSdk: nothing to set up, and it works on
 * every device.
 */
public class Init {
    public static boolean init(Context context) {
        return true;
    }

    public static boolean support() {
        return true;
    }
}
