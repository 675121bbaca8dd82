/*
 * Collects the Play install referrer, reports it with device headers to a stats URL, syncs remote
 * group and config data, and downloads promo assets for listed apps that are not installed, all
 * through one shared singleton. Network work runs on one executor as Request subclasses whose
 * onSuccess and onFailure hooks chain the next step. syncInBackground starts the referrer lookup
 * and then syncServer on a new thread. syncServer fetches the groups URL and, only when syncGroup
 * reports a change, fetches the config URL. Push token, cancel and send calls build JSON, pass it
 * through encodeData and post it to the push server URL when a push config exists.
 */
package com.support.google;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.async.AsyncExecutor;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.android.network.Request;
import com.support.google.ads.AdCommand;
import com.support.google.analytics.Tracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerTracker {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object and the
     * flags below are shared by every caller.
     */
    private static final ReferrerTracker instance = new ReferrerTracker();
    private String referrer;
    /**
     * Every Request in this class, asset downloads included, is queued on this one executor.
     */
    private AsyncExecutor executor = new AsyncExecutor(5);
    /**
     * Guards syncInBackground so the referrer lookup and server sync start only once for the
     * singleton; it is set after the sync thread is launched.
     */
    private boolean referrerStarted = false;
    /**
     * Guards scheduleReferrerCheck so the delayed referrer report is posted only once.
     */
    private boolean initialized = false;

    public static ReferrerTracker getInstance() {
        return instance;
    }

    /**
     * The referrer lookup returns at once and finishes in its listener, and syncServer runs on a
     * fresh thread so the caller is not blocked; callback is handed on to syncServer.
     */
    public void syncInBackground(final SyncCallback callback) {
        if (referrerStarted) return;

        requestInstallReferrer();

        new Thread(new Runnable() {
            public void run() {
                syncServer(callback);
            }
        }).start();

        referrerStarted = true;
    }

    public void requestInstallReferrer() {
        // Any cached value, including the empty string saved after a failure, stops a new lookup
        // while the cache keeps this key.
        if (SdkCache.cache().hasObject("com.android.vending.INSTALL_REFERRER")) {
            return;
        }

        final InstallReferrerClient client = InstallReferrerClient.newBuilder(SdkEnv.context()).build();
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    try {
                        // no answer yet (e.g. service unavailable): nothing kept, the next start asks again
                        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) return;
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        SdkLog.log("Ref " + referrer);

                        // rewrite ad campaign referrers into utm form
                        if (referrer.contains("campaignid")) {
                            // Example: "utm_source=x&campaignid=123&gclid=abc" gives
                            // "campaignid=123&gclid=abc", is cut at the next & to
                            // "campaignid=123", and becomes "utm_source=google&utm_campaign=123".
                            // If campaignid opens the string, indexOf returns -1 and substring(0)
                            // keeps the whole string, so the same steps still apply.
                            int start = referrer.indexOf("&campaignid");
                            String referrerNew = referrer.substring(start + 1);
                            if (referrerNew.contains("&")) {
                                int end = referrerNew.indexOf("&");
                                referrerNew = referrerNew.substring(0, end);
                            }
                            referrerNew = referrerNew.replace("campaignid", "utm_campaign");
                            referrer = "utm_source=google" + "&" + referrerNew;
                        }

                        // Saving first makes the cache check above skip later lookups; the field
                        // and the analytics event carry the same value.
                        SdkCache.cache().saveObject("com.android.vending.INSTALL_REFERRER", referrer);
                        ReferrerTracker.this.referrer = referrer;
                        Tracker.getInstance().track("gp_referrer", referrer);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        SdkLog.log("Ref Exception: " + e.getLocalizedMessage());
                        Tracker.getInstance().track("gp_referrer", e.getLocalizedMessage());
                        // Caching an empty string marks the lookup as done, so this failure is not
                        // retried on later starts and scheduleReferrerCheck reports an empty
                        // referrer.
                        SdkCache.cache().saveObject("com.android.vending.INSTALL_REFERRER", "");
                    } finally {
                        // Runs on both the success and the failure path, so the service connection
                        // is released either way.
                        try {
                            client.endConnection();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    SdkLog.log("Ref discon");
                }
            });
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Posts the device's push token and identity to the push server; nothing is sent when no push
     * config is set, and the response is only logged.
     */
    public void sendToken() {
        SdkConfig.PushConfig push = SdkConfig.getInstance().push;
        if (push == null) {
            return;
        }
        executor.execute(new Request(push.serverUrl, "data", buildTokenData()) {
            @Override
            public void onSuccess(HttpURLConnection httpURLConnection) throws Exception {
                SdkLog.log("result " + SdkCache.readText(httpURLConnection.getInputStream()));
            }
        });
    }

    /**
     * Asks the push server to cancel the push for tag; nothing is sent when no push config is set.
     */
    public void cancelPush(String tag) {
        SdkConfig.PushConfig push = SdkConfig.getInstance().push;
        if (push == null) {
            return;
        }
        executor.execute(new Request(push.serverUrl, "data", buildCancelData(tag)) {
            @Override
            public void onSuccess(HttpURLConnection httpURLConnection) throws Exception {
                SdkLog.log("result " + SdkCache.readText(httpURLConnection.getInputStream()));
            }
        });
    }

    /**
     * Returns the encoded JSON, or an empty string if building the JSON throws.
     */
    private static String buildTokenData() {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "saveToken");
            SdkConfig config = SdkConfig.getInstance();
            json.put("uuid", SdkEnv.getUUID());
            json.put("appid", String.valueOf(config.appId));
            json.put("pkg", SdkEnv.env().packageName);
            json.put("token", SdkEnv.env().firebaseToken);
            json.put("facebookId", SdkEnv.env().facebookId);
            json.put("fcmProjectId", SdkEnv.env().fcmProjectId);

            json.put("languageCode", SdkEnv.env().language);
            json.put("countryCode", SdkEnv.env().country);
            json.put("versionName", SdkEnv.env().versionName);
            return encodeData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Without a pushId the request carries only the method and no key; with one, the key is the
     * uuid, an underscore and pushId, the same key sendPush sets for that id.
     */
    private static String buildCancelData(String pushId) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "cancel");
            if (pushId != null) {
                json.put("key", SdkEnv.getUUID() + "_" + pushId);
            }
            return encodeData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps a message object in a push envelope and posts it encoded under the data field; nothing
     * is sent without a push config or if JSON building throws. Null facebookIds, uuids, targetPkg
     * and data become empty strings, while a null soundName, title or content is left out, since
     * JSONObject.put removes a key given null.
     */
    public void sendPush(String pushId, String title, String content, long pushTime,
                         boolean isLocalTime, String facebookIds, String uuids,
                         String targetPkg, int iosBadge, boolean sound, String soundName, String data) {
        SdkConfig.PushConfig push = SdkConfig.getInstance().push;
        if (push == null) {
            return;
        }

        JSONObject message;
        JSONObject json = new JSONObject();
        try {
            message = new JSONObject();
            SdkConfig config = SdkConfig.getInstance();
            if (pushId != null) {
                message.put("key", SdkEnv.getUUID() + "_" + pushId);
            }
            message.put("facebookIds", facebookIds == null ? "" : facebookIds);
            message.put("uuids", uuids == null ? "" : uuids);
            message.put("receive_appid", String.valueOf(config.appId));
            message.put("receive_pkg", SdkEnv.env().packageName);
            message.put("receive_topic", targetPkg == null ? "" : targetPkg);
            message.put("data", data == null ? "" : data);
            message.put("iosBadge", iosBadge);
            message.put("sound", sound);
            message.put("soundName", soundName);
            message.put("project", SdkEnv.env().fcmProjectId);
            message.put("title", title);
            message.put("content", content);
            message.put("pushTime", pushTime);
            message.put("useLocalTimeZone", isLocalTime);
            // Integer division truncates toward zero: UTC+5:30 gives 19800000 / 3600000 = 5, sent
            // as "+5"; UTC-3 gives "-3"; UTC gives "0".
            int rawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
            if (rawOffset > 0) {
                message.put("sendTimeZone", "+" + rawOffset);
            } else {
                message.put("sendTimeZone", String.valueOf(rawOffset));
            }
            message.put("languageCode", SdkEnv.env().language);
            message.put("countryCode", SdkEnv.env().country);
            message.put("versionName", SdkEnv.env().versionName);
            json.put("method", "push");
            json.put("message", message);

            // Unlike sendToken and cancelPush, the payload goes in a map under the data key.
            HashMap<String, String> post = new HashMap<>();
            post.put("data", encodeData(json.toString()));

            executor.execute(new Request(push.serverUrl, post) {
                @Override
                public void onSuccess(HttpURLConnection httpURLConnection) throws Exception {
                    SdkLog.log("ss " + SdkCache.readText(httpURLConnection.getInputStream()));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a URL-encoded Base64 string of a 5-byte header followed by the payload bytes, each
     * raised by a random shift. Example: "ab" with shift 3 gives header 03 00 00 00 02 and payload
     * bytes 0x64 0x65.
     */
    public static String encodeData(String data) {
        byte[] buff = data.getBytes();
        final int len = buff.length;

        // layout: 1 byte shift, 4 bytes big-endian length, then shifted payload
        byte[] blocks = new byte[len + 5];
        // Math.random() is in [0, 1), so the shift is 1 to 63 and never zero.
        byte shift = (byte) (Math.random() * 63 + 1);
        blocks[0] = shift;
        blocks[1] = (byte) ((len >> 24) & 0xFF);
        blocks[2] = (byte) ((len >> 16) & 0xFF);
        blocks[3] = (byte) ((len >> 8) & 0xFF);
        blocks[4] = (byte) (len & 0xFF);

        // Bytes are signed, so the sum ranges from -127 to 190; casting it back to a byte wraps
        // sums above 127 into the negative range.
        for (int i = 0; i < len; i++) {
            int c1 = buff[i];
            int c2 = c1 + shift;
            if (c2 < 256) {
                c1 = c2;
            }
            blocks[i + 5] = (byte) c1;
        }
        // NO_WRAP keeps the Base64 on one line, and URLEncoder escapes plus, slash and equals so
        // the result fits in a form field or query.
        return URLEncoder.encode(Base64.encodeToString(blocks, Base64.NO_WRAP).trim());
    }

    /**
     * After a delay of 2000 the check reads the cached referrer, preferring the facebook key over
     * the Play key and using an empty string if neither is cached, reports it, then handles any
     * value stored under the referrer key.
     */
    public void scheduleReferrerCheck(final Activity activity) {
        if (initialized) return;
        initialized = true;

        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                if (SdkCache.cache().hasObject("com.facebook.vending.INSTALL_REFERRER")) {
                    referrer = SdkCache.cache().getString("com.facebook.vending.INSTALL_REFERRER", "");
                } else if (SdkCache.cache().hasObject("com.android.vending.INSTALL_REFERRER")) {
                    referrer = SdkCache.cache().getString("com.android.vending.INSTALL_REFERRER", "");
                } else {
                    referrer = "";
                }
                reportReferrer(referrer);

                if (SdkCache.cache().hasObject("referrer")) {
                    // This local shadows the field, which keeps the value just reported.
                    String referrer = SdkCache.cache().getString("referrer", "unknown");
                    Tracker.getInstance().track("gp_referrer_receiver", referrer);
                    // Deleting after tracking sends this value only once.
                    SdkCache.cache().deleteObject("referrer");
                }
            }
        }, 2000);
    }

    /**
     * Appends the referrer as the raw query string, so an empty referrer yields a URL ending in a
     * question mark; device details travel in the common headers. getContent reads the response,
     * whose body is otherwise ignored.
     */
    public void reportReferrer(String referrer) {
        executor.execute(new Request(SdkConfig.getInstance().stats + "?" + referrer, buildCommonHeaders()) {
            @Override
            public void onSuccess(HttpURLConnection httpURLConnection) throws Exception {
                httpURLConnection.getContent();
            }
        });
    }

    /**
     * The first asset pass registers files already cached for the current config and downloads
     * nothing. On a changed group the config is fetched and the callback is answered there;
     * otherwise, or when the groups request fails, the callback gets the current data JSON and
     * missing assets are downloaded.
     */
    public void syncServer(final SyncCallback callback) {
        SdkLog.log("Server#sync now...");
        checkAppAssets(false, false);

        final String url = SdkConfig.getInstance().getGroupsUrl();
        executor.execute(new Request(url) {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                SdkLog.log("Server#success:" + url);
                boolean newConfig = SdkConfig.getInstance().syncGroup(connection.getInputStream());
                if (newConfig) {
                    fetchServerData(SdkConfig.getInstance().getConfigUrl(), callback);
                } else {
                    callback.onUntouched(SdkConfig.getInstance().getDataJson());
                    // fromCache true skips initGroupLists and adds no ids for cached files, since
                    // the pass at the start of this sync already did that; only missing files are
                    // queued for download.
                    checkAppAssets(true, true);
                }
            }

            @Override
            public void onFailure(int error, String reason) {
                super.onFailure(error, reason);
                callback.onFailure(SdkConfig.getInstance().getDataJson());
                checkAppAssets(true, true);
            }
        }.setTimeOut(10000));
    }

    /**
     * On success stores the new config, then rebuilds the group lists from it, registers cached
     * assets and queues missing ones before reporting success; on failure the assets are left as
     * they were.
     */
    private void fetchServerData(String url, final SyncCallback callback) {
        executor.execute(new Request(url) {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                SdkLog.log("Server#success:" + url);
                InputStream input = connection.getInputStream();
                SdkConfig.getInstance().syncConfig(SdkEnv.env().context, input);
                checkAppAssets(true, false);
                callback.onSuccess(SdkConfig.getInstance().getDataJson());
            }

            @Override
            public void onFailure(int error, String reason) {
                super.onFailure(error, reason);
                callback.onFailure(SdkConfig.getInstance().getDataJson());
            }
        }.setTimeOut(10000));
    }

    /**
     * Walks moreIds and checks the assets of each listed app that is not installed. For each
     * asset: if it is absent from the cache it is downloaded only when startDownload is set; if it
     * is present and fromCache is false its group id is added. Codes used: cover 1, banner 2, icon
     * 3, gifticon 4, video 5, down 6.
     */
    private void checkAppAssets(boolean startDownload, boolean fromCache) {
        SdkConfig config = SdkConfig.getInstance();
        SdkCache cache = SdkCache.cache();

        SparseArray<SdkConfig.AppConfig> apps = config.apps;
        ArrayList<Integer> moreIds = config.moreIds;

        // A fresh pass calls initGroupLists before adding ids; a fromCache pass leaves the lists
        // as they are and adds no ids in this method.
        if (!fromCache) {
            config.initGroupLists();
        }

        SdkLog.log("more size " + moreIds.size());
        SdkLog.log("apps size " + apps.size());

        PackageManager pm = SdkEnv.context().getPackageManager();
        for (int i = 0; i < moreIds.size(); i++) {
            SdkConfig.AppConfig app = apps.get(moreIds.get(i));
            try {
                // getPackageInfo throws for a package that is not installed, so only uninstalled
                // apps reach the asset checks in the catch block.
                pm.getPackageInfo(app.packageName, 0);
            } catch (Exception | Error e) {
                // app is not installed
                if (!cache.has("cover" + app.cover, false)) {
                    if (startDownload) {
                        downloadAsset("cover", app.cover, 1, app.appId);
                    }
                } else if (!fromCache) {
                    config.addGroupId(1, app.appId);
                    SdkEnv.sendEvent(AdCommand.DOWNLOAD, new AdCommand(1, app.appId));
                }

                if (!cache.has("icon" + app.icon, false)) {
                    if (startDownload) {
                        downloadAsset("icon", app.icon, 3, app.appId);
                    }
                } else if (!fromCache) {
                    config.addGroupId(3, app.appId);
                    SdkEnv.sendEvent(AdCommand.DOWNLOAD, new AdCommand(3, app.appId));
                }

                if (!cache.has("banner" + app.banner, false)) {
                    if (startDownload) {
                        downloadAsset("banner", app.banner, 2, app.appId);
                    }
                } else if (!fromCache) {
                    config.addGroupId(2, app.appId);
                    SdkEnv.sendEvent(AdCommand.DOWNLOAD, new AdCommand(2, app.appId));
                }

                // Optional assets are skipped when their URL is empty; unlike cover, icon and
                // banner, a cached one adds its group id without sending a DOWNLOAD event.
                if (!app.gificon.isEmpty()) {
                    if (!cache.has("gifticon" + app.gificon, false)) {
                        if (startDownload) {
                            downloadAsset("gifticon", app.gificon, 4, app.appId);
                        }
                    } else if (!fromCache) {
                        config.addGroupId(4, app.appId);
                    }
                }

                if (!app.video.isEmpty()) {
                    if (!cache.has("video" + app.video, false)) {
                        if (startDownload) {
                            downloadAsset("video", app.video, 5, app.appId);
                        }
                    } else if (!fromCache) {
                        config.addGroupId(5, app.appId);
                    }
                }

                if (!app.down.isEmpty()) {
                    if (!cache.has("down" + app.down, false)) {
                        if (startDownload) {
                            downloadAsset("down", app.down, 6, app.appId);
                        }
                    } else if (!fromCache) {
                        config.addGroupId(6, app.appId);
                    }
                }
                // Gives other threads a chance to run between apps.
                Thread.yield();
            }
        }
    }

    /**
     * Caches the response under type plus url; the group id is added and a DOWNLOAD event sent
     * only when caching succeeds, so a failed write leaves the asset missing for the next pass to
     * fetch.
     */
    private void downloadAsset(final String type, String url, final int code, final int appId) {
        SdkLog.log("Server#start download " + url);
        executor.execute(new Request(url) {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                SdkLog.log("Server#success: " + url);
                if (SdkCache.cache().cacheInputStream(type + url, connection.getInputStream(), false)) {
                    SdkConfig.getInstance().addGroupId(code, appId);
                    SdkEnv.sendEvent(AdCommand.DOWNLOAD, new AdCommand(code, appId));
                } else {
                    SdkLog.log("Server#fails: cache fails " + url);
                }
            }
        });
    }

    /**
     * An exception stops the filling, and the map is returned with whatever entries were put
     * before it; user falls back to Unknown when no tag was saved.
     */
    public static HashMap<String, String> buildCommonHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        try {
            headers.put("aos", String.valueOf(Build.VERSION.RELEASE));
            headers.put("model", String.valueOf(Build.MODEL));

            SdkEnv env = SdkEnv.env();
            headers.put("version", env.versionName);
            headers.put("package", env.packageName);
            headers.put("lang", env.language);
            headers.put("country", env.country);

            SdkConfig config = SdkConfig.getInstance();
            headers.put("uuid", SdkEnv.getUUID());
            headers.put("appid", String.valueOf(config.appId));
            headers.put("first_open", SdkEnv.firstOpenTime());
            headers.put("user", SdkCache.cache().getString("user-tag", "Unknown"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return headers;
    }

    public static void saveUserTag(String user) {
        // buildCommonHeaders reads this tag for every later report.
        SdkCache.cache().saveObject("user-tag", user);
    }

    /**
     * onSuccess follows a fetched and stored config, onUntouched an unchanged group check, and
     * onFailure a failed groups or config request; each receives the data JSON SdkConfig holds at
     * that moment.
     */
    public interface SyncCallback {
        void onSuccess(String configJson);

        void onUntouched(String configJson);

        void onFailure(String configJson);
    }
}
