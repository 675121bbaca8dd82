/*
 * A single release call shared by ad slots such as native slots.
 */
package com.support.google;

public interface AdsLifecycle {
    void destroy();
}
