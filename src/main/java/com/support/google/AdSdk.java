/*
 * Static entry point that boots the SDK and holds the key for string encryption. init sets up
 * SdkEnv, prepares the AES key and loads SdkConfig. It then starts referrer plugins and registered
 * modules by reflection, sets the app id, starts Tracker and a background referrer sync, and
 * creates the remote config once. The Activity overload forwards sync results to an InitListener,
 * while the Context overload discards them. Optional parts are located by class name under
 * com.support and skipped when absent, and encrypt and decrypt return null on any failure.
 */
package com.support.google;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.tracking.Tracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdSdk {

    /**
     * Filled by loadAesKey during init. The one-argument encrypt and decrypt use it, so before
     * init they hit a null key and return null.
     */
    private static String aesKey;
    /**
     * Sixteen bytes, the AES block size. It is the IV for both encrypt and decrypt, and also the
     * source of the padding characters for the key.
     */
    private static byte[] defaultIv = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    /**
     * Shared static. Each Activity init overwrites it, while the Context init leaves it unchanged.
     */
    public static InitListener listener;
    public static RemoteConfig remoteConfig;

    /**
     * Only stored and read here; nothing in this class consults it.
     */
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AdSdk.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void init(Activity context, InitListener listener) {
        initAdirect(context);

        SdkEnv.onCreate(context, "android", ".cache");

        // этот кусок кода предназначен для генерации ключа для шифрования
        loadAesKey();

        AdSdk.listener = listener;

        // The config is loaded before initPlugins, initModules and the app id lookup, all of which
        // read SdkConfig.
        SdkConfig.getInstance().loadConfig(context);

        initPlugins(context);

        initModules(context);

        SdkEnv.setAppId(SdkConfig.getInstance().appId);

        Tracker.getInstance().init(context);

        ReferrerTracker.getInstance().syncInBackground(new ReferrerTracker.SyncCallback() {
            @Override
            public void onSuccess(String extra) {
                // Inside this callback the name refers to the method parameter, so the null check
                // guards the listener passed to this call. Success, failure and untouched all
                // deliver the extra string the same way.
                if (listener != null) listener.onReceiveServerExtra(extra);
            }

            @Override
            public void onFailure(String extra) {
                if (listener != null) listener.onReceiveServerExtra(extra);
            }

            @Override
            public void onUntouched(String extra) {
                if (listener != null) listener.onReceiveServerExtra(extra);
            }
        });

        // Created once. If createRemoteConfig failed and returned null, the next init tries again.
        if (remoteConfig == null) remoteConfig = createRemoteConfig(context);
    }

    // Pads the key with '0' bytes up to 32 bytes
    private static void loadAesKey() {
        aesKey = SdkEnv.k();

        // For example, a 20-character key gets 12 '0' characters appended to reach 32. A key of 32
        // or more characters, or a null key, is left as is.
        if (aesKey != null && aesKey.length() < 32) {
            byte ivLocal[] = new byte[32 - aesKey.length()];
            System.arraycopy(defaultIv, 0, ivLocal, 0, 32 - aesKey.length());
            aesKey += new String(ivLocal);
        }
    }

    public static void init(Context context) {
        initAdirect(context);

        SdkEnv.onCreate(context, "android", ".cache");
        loadAesKey();
        SdkConfig.getInstance().loadConfig(context);
        initPlugins(context);

        initModules(context);

        SdkEnv.setAppId(SdkConfig.getInstance().appId);

        Tracker.getInstance().init(context);

        // The same sync as the Activity overload, but with no listener, so every outcome is
        // ignored.
        ReferrerTracker.getInstance().syncInBackground(new ReferrerTracker.SyncCallback() {
            @Override
            public void onSuccess(String extra) {

            }

            @Override
            public void onFailure(String extra) {

            }

            @Override
            public void onUntouched(String extra) {

            }
        });

        if (remoteConfig == null) remoteConfig = createRemoteConfig(context);
    }

    private static void initAdirect(Context context) {
        try {
            Class<?> cls = Class.forName("com.support.adirect.Init");
            Method method = cls.getDeclaredMethod("init", Context.class);
            method.setAccessible(true);

            // The target is a static method, hence the null receiver. A missing class or any
            // invocation failure is ignored.
            method.invoke(null, context);
        } catch (Exception ignored) {
        }
    }

    private static void initPlugins(Context context) {
        ArrayList<SdkConfig.ReferItem> referrers = SdkConfig.getInstance().referrers;
        if (referrers.size() > 0) {
            for (SdkConfig.ReferItem r : referrers) {
                try {
                    // The class name comes from the item key: key "abc" loads com.support.abc.Init
                    // and calls init(Context, ReferItem). Each plugin's failure is caught
                    // separately, so the rest still run.
                    Class<?> cls = Class.forName(String.format("com.support.%s.Init", r.key));
                    Method method = cls.getDeclaredMethod("init", Context.class, SdkConfig.ReferItem.class);
                    method.setAccessible(true);

                    method.invoke(null, context, r);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void initModules(Context context) {
        Set<String> keys = SdkConfig.registeredNames.keySet();
        for (String name : keys) {
            try {
                // Status 0 means not yet started, and only those entries are initialised. If init
                // returns Boolean false, the entry stays 0, so a later init call retries it. Any
                // thrown failure sets 2.
                if (SdkConfig.registeredNames.get(name) == 0) {
                    Class<?> cls = Class.forName(String.format("com.support.%s.Init", name));
                    Method method = cls.getDeclaredMethod("init", Context.class);
                    method.setAccessible(true);

                    Object result = method.invoke(null, context);
                    if ((result instanceof Boolean) && !((Boolean) result)) {
                        SdkLog.log("Init#require activity " + name);
                        SdkConfig.registeredNames.put(name, 0);
                    } else {
                        // Any init result other than Boolean false, including null from a void
                        // init, goes on to support(): Boolean true gives 1, anything else gives 2.
                        Method support = cls.getDeclaredMethod("support");
                        support.setAccessible(true);

                        Object supported = support.invoke(null);
                        if ((supported instanceof Boolean) && ((Boolean) supported)) {
                            SdkConfig.registeredNames.put(name, 1);
                        } else {
                            SdkConfig.registeredNames.put(name, 2);
                        }
                    }
                }
            } catch (Exception | Error e) {
                SdkLog.log("Init#fails " + name + " : " + e.getLocalizedMessage());
                SdkConfig.registeredNames.put(name, 2);
            }
        }
    }

    public static void share() {
        SdkEnv.share(SdkConfig.getInstance().share);
    }

    public static RemoteConfig createRemoteConfig(Context context) {
        // The implementation class is fixed. It must subclass RemoteConfig and have a no-argument
        // constructor; otherwise the failure is printed and null is returned.
        String cls = String.format("com.support.%s.Config", "firebase");
        try {
            SdkLog.log("config#create: fire");
            Class<? extends RemoteConfig> klass = Class.forName(cls).asSubclass(RemoteConfig.class);
            RemoteConfig r = klass.newInstance();
            r.create(context, SdkConfig.getInstance().remoteConfig);

            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String value, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key bytes come from the platform default charset. AES accepts only 16, 24 or 32
            // byte keys, so a 32-character ASCII key from loadAesKey gives a 256-bit key.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(defaultIv));
            byte[] encrypted = cipher.doFinal(value.getBytes());

            // URL_SAFE with NO_WRAP yields one line without '+' or '/'. decrypt decodes with the
            // same flags and must stay in step with this.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String value) {
        return encrypt(value, aesKey);
    }

    public static String decrypt(String encrypted, String key) {
        try {
            // Mirrors encrypt. A wrong key, altered text or bad Base64 throws, which is printed,
            // and the method returns null.
            byte[] input = Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(defaultIv));
            byte[] decrypted = cipher.doFinal(input);

            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String encrypted) {
        return decrypt(encrypted, aesKey);
    }

    public static void pauseIronSource(Activity activity) {
        notifyIronSource(activity, true);
    }

    public static void resumeIronSource(Activity activity) {
        notifyIronSource(activity, false);
    }

    /**
     * Calls onPause or onResume(Activity) on the ironsource Init class by reflection. If that
     * class or method is absent, nothing happens.
     */
    private static void notifyIronSource(Activity activity, boolean pause) {
        String cls = String.format("com.support.%s.Init", "ironsource");
        try {
            SdkLog.log("ironsource pause " + pause);
            Class<?> init = Class.forName(cls);

            String methodName = pause ? "onPause" : "onResume";
            Method method = init.getDeclaredMethod(methodName, Activity.class);
            method.setAccessible(true);

            method.invoke(null, activity);
        } catch (Exception ignored) {
        }
    }
}
