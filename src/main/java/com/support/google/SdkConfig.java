/*
 * Holds the SDK's settings in one shared instance. loadConfig builds them from the bundled asset
 * and then the cached server config, and apply lets each later JSON replace only the keys it
 * carries. A server sync runs syncGroup first, comparing the server's version with the last one
 * applied, then syncConfig, which stores a parsed answer and reloads. Ad sections become nested
 * slot objects, and each banner, full or video unit's platform is recorded in registeredNames.
 * loadConfig and the group-id methods are synchronized on the instance, while the public fields
 * are read directly.
 */
package com.support.google;

import android.content.Context;
import android.util.SparseArray;

import com.android.common.SdkCache;
import com.android.common.SdkLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings: the bundled config (assets/sdk_config.json), overlaid by the last config the
 * server sent, which is kept in SdkCache. A section the server sends replaces the bundled one.
 */
public class SdkConfig {
    static final String ASSET = "sdk_config.json";
    /**
     * The SdkCache key under which the server's config text is stored, then read back by
     * loadConfig and checked by syncGroup.
     */
    static final String SERVER_CONFIG = "server-config";

    /**
     * Ad platforms named in the config: 0 not started yet, 1 working, 2 not supported here.
     */
    public static final Map<String, Integer> registeredNames = new ConcurrentHashMap<>();

    /**
     * Created eagerly, so getInstance never returns null, though its fields stay empty until
     * loadConfig runs.
     */
    private static final SdkConfig instance = new SdkConfig();

    public int appId;
    public String stats;
    public PushConfig push;
    public String share;
    public boolean gdpr;
    public JSONObject remoteConfig;
    public ArrayList<ReferItem> referrers = new ArrayList<>();
    /**
     * LinkedHashMap keeps slots in the order the config's keys were iterated.
     */
    public Map<String, AdConfig> bannerAds = new LinkedHashMap<>();
    public Map<String, AdConfig> fullAds = new LinkedHashMap<>();
    public Map<String, AdConfig> videoAds = new LinkedHashMap<>();
    public Map<String, NativeAdConfig> nativeAds = new LinkedHashMap<>();
    public RotationConfig rotation;
    /**
     * Kept as one object across loads. apply only overwrites its channel, so a config without
     * "payment" leaves the earlier channel in place.
     */
    public PaymentConfig payment = new PaymentConfig();
    /**
     * Keyed by each app's appId. A later entry with the same appId replaces the earlier one.
     */
    public SparseArray<AppConfig> apps = new SparseArray<>();
    public ArrayList<Integer> moreIds = new ArrayList<>();
    /**
     * Promoted app ids whose creative of each kind is cached, by creative code (1 cover, 2 banner,
     * 3 icon, 4 gif icon, 5 video, 6 download).
     */
    public final SparseArray<ArrayList<Integer>> groupIds = new SparseArray<>();

    private String groupsUrl;
    private String configUrl;
    /**
     * The "version" last applied, 0 when none. syncGroup compares the server's version with it.
     */
    private int serverVersion;
    private String dataJson;

    public static SdkConfig getInstance() {
        return instance;
    }

    public synchronized void loadConfig(Context context) {
        try (InputStream input = context.getAssets().open(ASSET)) {
            JSONObject bundled = new JSONObject(SdkCache.readText(input));
            // Only these four are cleared before applying. Every other field keeps the previous
            // load's value unless the bundled or server JSON sets it again.
            remoteConfig = null;
            push = null;
            serverVersion = 0;
            dataJson = null;
            apply(bundled);
            SdkCache cache = SdkCache.cache();
            // Without a cache, or with nothing kept under SERVER_CONFIG, only the bundled settings
            // apply.
            if (cache != null && cache.has(SERVER_CONFIG, true)) {
                try (InputStream server = new FileInputStream(cache.getFile(SERVER_CONFIG))) {
                    apply(new JSONObject(SdkCache.readText(server)));
                }
            }
        } catch (Exception e) {
            // Any failure stops loading, such as a missing asset, bad JSON or a slot without a
            // required array. Fields set before the throw remain: with a good bundle and a broken
            // server file, the bundled values stay.
            SdkLog.log("Config#fails " + e);
        }
    }

    /**
     * Every field falls back to its current value when its key is absent. With appId 5 bundled and
     * a server config without appId, apply leaves 5.
     */
    private void apply(JSONObject json) throws Exception {
        appId = json.optInt("appId", appId);
        JSONObject urls = json.optJSONObject("urls");
        if (urls != null) {
            groupsUrl = urls.optString("groups", groupsUrl);
            configUrl = urls.optString("config", configUrl);
            stats = urls.optString("stats", stats);
            // A new PushConfig is made only when "push" is present. Otherwise the value from
            // earlier in this load, or null after the reset, stays.
            push = urls.has("push") ? new PushConfig(urls.getString("push")) : push;
        }
        share = json.optString("share", share);
        gdpr = json.optBoolean("gdpr", gdpr);
        // Replaced as a whole, never merged key by key with the bundled defaults.
        remoteConfig = json.has("remoteConfig") ? json.getJSONObject("remoteConfig") : remoteConfig;
        if (json.has("referrers")) {
            referrers = new ArrayList<>();
            JSONArray list = json.getJSONArray("referrers");
            for (int i = 0; i < list.length(); i++) {
                referrers.add(new ReferItem(list.getString(i)));
            }
        }
        // Each of these sections is rebuilt from scratch when present, so the server's slot set
        // fully replaces the bundled one.
        bannerAds = json.has("banner") ? adSlots(json.getJSONObject("banner")) : bannerAds;
        fullAds = json.has("full") ? adSlots(json.getJSONObject("full")) : fullAds;
        videoAds = json.has("video") ? adSlots(json.getJSONObject("video")) : videoAds;
        if (json.has("native")) {
            nativeAds = new LinkedHashMap<>();
            JSONObject slots = json.getJSONObject("native");
            for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
                String id = it.next();
                nativeAds.put(id, new NativeAdConfig(id, slots.getJSONObject(id)));
            }
        }
        rotation = json.has("rotation") ? new RotationConfig(json.getJSONObject("rotation")) : rotation;
        if (json.has("payment")) {
            // A "payment" section without "channel" sets the channel to null.
            payment.channel = json.getJSONObject("payment").optString("channel", null);
        }
        if (json.has("apps")) {
            apps = new SparseArray<>();
            JSONArray list = json.getJSONArray("apps");
            for (int i = 0; i < list.length(); i++) {
                AppConfig app = new AppConfig(list.getJSONObject(i));
                apps.put(app.appId, app);
            }
        }
        if (json.has("more")) {
            moreIds = new ArrayList<>();
            JSONArray list = json.getJSONArray("more");
            for (int i = 0; i < list.length(); i++) {
                moreIds.add(list.getInt(i));
            }
        }
        // The bundled asset may carry a version too. The server config, applied second, overrides
        // it.
        serverVersion = json.optInt("version", serverVersion);
        // Any JSON value is kept as its text: an object {"a":1} becomes the string {"a":1}, and a
        // string "x" becomes x.
        dataJson = json.has("extra") ? json.get("extra").toString() : dataJson;
    }

    /**
     * Each key becomes a slot id. A slot without an "ids" array throws and aborts the whole apply.
     */
    private static Map<String, AdConfig> adSlots(JSONObject slots) throws Exception {
        Map<String, AdConfig> map = new LinkedHashMap<>();
        for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
            String id = it.next();
            map.put(id, new AdConfig(id, slots.getJSONObject(id)));
        }
        return map;
    }

    public String getGroupsUrl() {
        return groupsUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Reads the server's groups answer ({"version": n}) and tells whether the config must be
     * fetched: the server holds another version, or the cached server config has expired.
     */
    public boolean syncGroup(InputStream input) throws Exception {
        // A missing version reads as 0. If the server says 7, the last applied was 7 and the cache
        // is fresh, the result is false. If either differs, or the cached copy is stale, the
        // result is true.
        int version = new JSONObject(SdkCache.readText(input)).optInt("version");
        return version != serverVersion || !SdkCache.cache().has(SERVER_CONFIG, false);
    }

    /**
     * Keeps the server's config in SdkCache and loads the settings again with it.
     */
    public void syncConfig(Context context, InputStream input) throws Exception {
        String text = SdkCache.readText(input);
        new JSONObject(text); // a broken answer is not kept
        // Kept as UTF-8 bytes, which loadConfig reads back from the cache file.
        SdkCache.cache().cacheInputStream(SERVER_CONFIG, new ByteArrayInputStream(text.getBytes("UTF-8")), true);
        // The reload applies the bundle again before the new answer, so a section the server drops
        // falls back to the bundled one.
        loadConfig(context);
    }

    /**
     * The "extra" data of the server's config, as JSON text, or null when the server sent none.
     */
    public String getDataJson() {
        return dataJson;
    }

    public synchronized void initGroupLists() {
        // Empties the lists for every creative code, so ids from an earlier round don't linger.
        groupIds.clear();
    }

    /**
     * Makes a code's list on first use and skips duplicates. Calling addGroupId(3, 10) twice
     * leaves [10] under code 3. contains boxes appId to an Integer, so values are compared with
     * equals.
     */
    public synchronized void addGroupId(int code, int appId) {
        ArrayList<Integer> ids = groupIds.get(code);
        if (ids == null) {
            ids = new ArrayList<>();
            groupIds.put(code, ids);
        }
        if (!ids.contains(appId)) {
            ids.add(appId);
        }
    }

    public boolean isRotationEnabled() {
        // False when no config has ever held a "rotation" section.
        return rotation != null && rotation.enabled;
    }

    public static class ReferItem {
        public String key;

        ReferItem(String key) {
            this.key = key;
        }
    }

    public static class PushConfig {
        public String serverUrl;

        PushConfig(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }

    public static class AppConfig {
        public int appId;
        public String packageName;
        public String cover;
        public String icon;
        public String banner;
        public String gificon;
        public String video;
        public String down;

        AppConfig(JSONObject json) {
            // Missing keys read as 0 for appId and as empty strings for the creatives.
            appId = json.optInt("appId");
            packageName = json.optString("package");
            cover = json.optString("cover");
            icon = json.optString("icon");
            banner = json.optString("banner");
            gificon = json.optString("gificon");
            video = json.optString("video");
            down = json.optString("down");
        }
    }

    /**
     * One banner, full-screen or video slot: its units in show order, whether it loads at once
     * (cache) and whether its units load in parallel (loadAll).
     */
    public static class AdConfig {
        public String type;
        public boolean enabled;
        public boolean cache;
        public boolean loadAll;
        public ArrayList<AdIdConfig> ids = new ArrayList<>();

        AdConfig(String type, JSONObject json) throws Exception {
            this.type = type;
            // Missing flags default to enabled, cached and loaded one after another.
            enabled = json.optBoolean("enabled", true);
            cache = json.optBoolean("cache", true);
            loadAll = json.optBoolean("loadAll", false);
            // "ids" is required, and getJSONArray throws when it is absent.
            JSONArray units = json.getJSONArray("ids");
            for (int i = 0; i < units.length(); i++) {
                AdIdConfig unit = new AdIdConfig(units.getJSONObject(i));
                ids.add(unit);
                // A platform seen for the first time is marked 0. A known one keeps its state, so
                // a reload doesn't reset a platform already marked 1 or 2. Entries are never
                // removed here.
                if (!registeredNames.containsKey(unit.platform)) {
                    registeredNames.put(unit.platform, 0);
                }
            }
        }

        public static class AdIdConfig {
            public String platform;
            public String id;

            AdIdConfig(JSONObject json) {
                platform = json.optString("platform");
                id = json.optString("id");
            }
        }
    }

    public static class NativeAdConfig {
        public String type;
        public boolean enabled;
        public boolean cache;
        public ArrayList<NativeAdItemConfig> items = new ArrayList<>();

        NativeAdConfig(String type, JSONObject json) throws Exception {
            this.type = type;
            enabled = json.optBoolean("enabled", true);
            cache = json.optBoolean("cache", true);
            // "items" is required; without it the constructor throws.
            JSONArray list = json.getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                items.add(new NativeAdItemConfig(list.getJSONObject(i)));
            }
        }

        /**
         * One native unit; format "express" names the network's ready-drawn ad, else a unified
         * ad drawn by the app.
         */
        public static class NativeAdItemConfig {
            public String platform;
            public String format;
            public String unitId;
            public boolean portrait;
            private boolean smallClick;

            NativeAdItemConfig(JSONObject json) {
                platform = json.optString("platform");
                // Any format other than "express", including a missing one, is treated as unified.
                format = json.optString("format", "unified");
                unitId = json.optString("id");
                portrait = json.optBoolean("portrait");
                smallClick = json.optBoolean("smallClick");
            }

            /**
             * Only the action button takes clicks.
             */
            public boolean shouldSmallClick() {
                return smallClick;
            }
        }
    }

    /**
     * The home-key ad: after `delay` seconds, the first ready slot of `order` (full or video,
     * slot ids in `ids` at the same index), at most once in `time` seconds; custom leaves
     * showing to the app.
     */
    public static class RotationConfig {
        public boolean enabled;
        public boolean custom;
        public int delay;
        public long time;
        public String[] order;
        public String[] ids;

        RotationConfig(JSONObject json) throws Exception {
            // delay and time default to 0 when missing. order and ids are required and are meant
            // to line up index by index.
            enabled = json.optBoolean("enabled", true);
            custom = json.optBoolean("custom");
            delay = json.optInt("delay");
            time = json.optLong("time");
            order = strings(json.getJSONArray("order"));
            ids = strings(json.getJSONArray("ids"));
        }

        private static String[] strings(JSONArray array) throws Exception {
            // getString is used for each entry, so a missing or null entry throws rather than
            // leaving a gap.
            String[] out = new String[array.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = array.getString(i);
            }
            return out;
        }
    }

    public static class PaymentConfig {
        public String channel;
    }
}
