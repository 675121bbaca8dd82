/*
 * Checks the install-referrer path under Robolectric: the package manager and bindService are
 * rigged so the installreferrer client gets a canned answer, an activity start leads to the
 * lookup, and a local SdkServer records the uploads. The result is read back from SdkCache and
 * from the server's /stats requests.
 */
package com.support.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.activity.BaseActivityTest;
import com.android.common.SdkCache;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.support.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private SdkServer server;

    @Before
    public void serve() throws Exception {
        server = new SdkServer(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Host stand-in for the Play Store's install-referrer service, which the real
     * installreferrer client binds to.
     */
    private static void playStoreAnswers(final String referrer) throws Exception {
        // Installing the vending package, registering its service with the bind action and giving
        // bindService a binder stub together let the client's bind succeed; the stub answers every
        // request with the given text under install_referrer.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }

    @Test
    public void campaignReferrerIsRewrittenCachedTrackedAndUploadedAtStart() throws Exception {
        // The expected values show the referrer rewritten: gclid becomes utm_source=google,
        // campaignid becomes utm_campaign=42, and adgroupid is dropped.
        playStoreAnswers("gclid=abc&campaignid=42&adgroupid=7");
        Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
        ReferrerTracker.saveUserTag("vip");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String utm = "utm_source=google&utm_campaign=42";
        assertEquals(utm, SdkCache.cache().getString("com.android.vending.INSTALL_REFERRER", null));
        // One /stats request reports the event gp_referrer with the rewritten text; another sends
        // its parts as separate fields, together with appid 1001 and the user tag saved before the
        // looper ran.
        assertEquals(utm, server.await("/stats", "event", "gp_referrer").get("value"));
        Map<String, String> upload = server.await("/stats", "utm_campaign", "42");
        assertEquals("google", upload.get("utm_source"));
        assertEquals("1001", upload.get("appid"));
        assertEquals("vip", upload.get("user"));
    }
}
