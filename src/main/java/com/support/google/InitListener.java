package com.support.google;

/**
 * Hears the server's extra data once the SDK's start has synced with the server (or failed to).
 */
public interface InitListener {
    void onReceiveServerExtra(String extra);
}
