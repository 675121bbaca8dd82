/*
 * Posts analytics events to the stats URL from SdkConfig. track copies the common install fields,
 * adds the event name and value, and queues a Request on a one-thread executor, so posts leave one
 * at a time in call order.
 */
package com.support.google.analytics;

import com.android.async.AsyncExecutor;
import com.android.network.Request;
import com.support.google.ReferrerTracker;
import com.support.google.SdkConfig;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Records analytics events: each event is posted to the config's stats URL with the common
 * install fields, in the order tracked.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();
    private final AsyncExecutor executor = new AsyncExecutor(1);

    public static Tracker getInstance() {
        return instance;
    }

    public void track(String event, String value) {
        String url = SdkConfig.getInstance().stats;
        // With no stats URL configured, the event is dropped rather than queued.
        if (url == null) {
            return;
        }
        HashMap<String, String> fields = ReferrerTracker.buildCommonHeaders();
        fields.put("event", event);
        fields.put("value", value);
        executor.execute(new Request(url, fields) {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                // The response stream is only closed; its body is never read.
                connection.getInputStream().close();
            }
        });
    }
}
