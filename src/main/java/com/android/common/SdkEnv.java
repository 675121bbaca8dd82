package com.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.support.google.ads.AdManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's environment: the app's context and identity, the screen on top, the main thread,
 * and the home key.
 */
public class SdkEnv {
    private static SdkEnv env;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static Application watched;
    private static Context homeContext;
    private static boolean home;

    public Context context;
    public String packageName;
    public String versionName;
    public String language;
    public String country;
    public int appId;
    // filled by the push and social modules when they are present
    public String firebaseToken;
    public String facebookId;
    public String fcmProjectId;

    /**
     * Sets up the environment and the SDK's store: values under the name given, files in the
     * folder given inside the app's files.
     */
    public static void onCreate(Context context, String storeName, String cacheFolder) {
        Context app = context.getApplicationContext();
        SdkEnv e = new SdkEnv();
        e.context = app;
        e.packageName = app.getPackageName();
        try {
            e.versionName = app.getPackageManager().getPackageInfo(e.packageName, 0).versionName;
        } catch (Exception ignored) {
        }
        Locale locale = Locale.getDefault();
        e.language = locale.getLanguage();
        e.country = locale.getCountry();
        env = e;

        SdkCache.open(app, storeName, cacheFolder);
        if (!SdkCache.cache().hasObject("first_open")) {
            SdkCache.cache().saveObject("first_open", String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        if (app instanceof Application && watched != app) {
            watched = (Application) app;
            watched.registerActivityLifecycleCallbacks(screens);
        }
    }

    public static SdkEnv env() {
        return env;
    }

    public static Context context() {
        return env.context;
    }

    public static void setAppId(int appId) {
        env.appId = appId;
    }

    /**
     * A random id made once per install.
     */
    public static String getUUID() {
        SdkCache cache = SdkCache.cache();
        if (!cache.hasObject("uuid")) {
            cache.saveObject("uuid", UUID.randomUUID().toString());
        }
        return cache.getString("uuid", "");
    }

    /**
     * Epoch seconds of the first start.
     */
    public static String firstOpenTime() {
        return SdkCache.cache().getString("first_open", "");
    }

    public static void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        Activity top = getActivity();
        if (top != null) {
            top.startActivity(chooser);
        } else {
            context().startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Hands an SDK event (such as an AdCommand) to its subscribers on the event bus.
     */
    public static void sendEvent(int type, Object event) {
        SdkLog.log("Event#" + type);
        EventBus.getDefault().post(event);
    }

    /**
     * The screen on top, or null.
     */
    public static Activity getActivity() {
        return activity.get();
    }

    /**
     * Converts dp to pixels.
     */
    public static int fixDp(int dp) {
        return Math.round(dp * context().getResources().getDisplayMetrics().density);
    }

    /**
     * Hidden key getter: no key is made here, so the SDK's encryption stays unset.
     */
    public static String k() {
        return null;
    }

    /**
     * Watches the home key for the app (once, whichever screen asks), so AdManager hears it.
     */
    public static void registerHomeKey(Activity activity) {
        Context app = activity.getApplicationContext();
        if (homeContext != app) {
            homeContext = app;
            app.registerReceiver(homeKey, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public static void unregisterHomeKey(Activity activity) {
        if (homeContext != null) {
            homeContext.unregisterReceiver(homeKey);
            homeContext = null;
        }
    }

    /**
     * True from a home-key press until the resume that brings the app back has run.
     */
    public static boolean isHome() {
        return home;
    }

    private static final BroadcastReceiver homeKey = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                home = true;
                AdManager.getInstance().onHomePressed();
            }
        }
    };

    private static final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity resumed) {
            activity = new WeakReference<>(resumed);
            if (home) {
                // cleared after the screen's own onResume, which may show the home ad
                post(new Runnable() {
                    @Override
                    public void run() {
                        home = false;
                    }
                });
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (activity.get() == destroyed) {
                activity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity started) {
        }

        @Override
        public void onActivityPaused(Activity paused) {
        }

        @Override
        public void onActivityStopped(Activity stopped) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        }
    };
}
