/*
 * Subclasses supply onSuccess and may override onFailure. run opens the connection, uses one
 * timeout for both connecting and reading, writes the url-encoded form body when fields were
 * given, sorts the answer by status code and then disconnects in every case. As a Runnable it does
 * its work on whichever thread calls run, such as the fixed pool that AsyncExecutor.execute hands
 * it to.
 */
package com.android.network;

import com.android.common.SdkLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call over HttpURLConnection: a GET, or a POST of form fields when fields are given.
 * A 2xx answer goes to onSuccess; any other answer, an I/O error or an exception from onSuccess
 * goes to onFailure.
 */
public abstract class Request implements Runnable {
    private final String url;
    private final Map<String, String> fields;
    /**
     * Timeout in milliseconds for both connecting and reading; it is 15000 unless setTimeOut
     * changes it before run.
     */
    private int timeOut = 15000;

    public Request(String url) {
        // A null fields map makes run send a plain GET.
        this(url, (Map<String, String>) null);
    }

    public Request(String url, String key, String value) {
        // A one-field POST; if the value is null, formBody drops it and an empty body is still
        // sent as a POST.
        this(url, Collections.singletonMap(key, value));
    }

    public Request(String url, HashMap<String, String> fields) {
        this(url, (Map<String, String>) fields);
    }

    private Request(String url, Map<String, String> fields) {
        this.url = url;
        this.fields = fields;
    }

    /**
     * Returns this for chaining, and only matters if called before run.
     */
    public Request setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public abstract void onSuccess(HttpURLConnection connection) throws Exception;

    public void onFailure(int error, String reason) {
        SdkLog.log("Request#fails " + url + " " + error + " " + reason);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            if (fields != null) {
                // The body is encoded first because fixed-length streaming needs its byte count
                // before anything is written.
                byte[] body = formBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 is 2, so any of 200..299
            // succeeds, while 304 gives 3 and goes to onFailure.
            if (code / 100 == 2) {
                onSuccess(connection);
            } else {
                onFailure(code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            // -1 marks failures with no HTTP status, such as a malformed url, a timeout or an
            // exception thrown by onSuccess.
            onFailure(-1, e.toString());
        } finally {
            // connection is null only when opening the URL failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Example: fields {a=1, b=x y} give a=1&b=x+y; fields appear in the map's iteration order, and
     * entries with null values are left out.
     */
    private String formBody() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null) continue;
            // The separator goes in only after a field has been written, so skipped null values
            // leave no stray '&'.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
