/*
 * Reuses the default provider unchanged and only logs a verbose platform message when it is
 * constructed.
 */
package com.common.android.e;

import android.util.Log;

public class QcomNexus5CamcorderProvider extends DefaultCamcorderProvider {

    public QcomNexus5CamcorderProvider() {
        Log.v(ProfileHelper.TAG, "platform is QcomNexus5");
    }

}
