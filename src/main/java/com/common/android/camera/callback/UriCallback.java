/*
 * Callback that receives a Uri through onUriReady once a result exists.
 */
package com.common.android.camera.callback;

import android.net.Uri;

public interface UriCallback {
    void onUriReady(Uri result);
}
