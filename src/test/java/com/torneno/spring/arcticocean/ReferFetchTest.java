/*
 * Robolectric tests for the install-referrer fetch. setUp installs a Play Store package that
 * offers the referrer service and binds a fake IGetInstallReferrerService, whose answers come from
 * answers and are counted in calls. The fetch that runs when the app starts, or one launched by
 * hand, stores 1 in AppStore for a campaign install and 2 for an organic one. Only a campaign
 * install enables the BackHomeI ad scene.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import app.ads.placement.AdPlacement;
import app.ads.policy.AdPolicy;
import app.refer.ReferFetchKt;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import java.time.Duration;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class ReferFetchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String[] answers;
    private int calls;

    @Before
    public void setUp() {
        TestState.reset();
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        ComponentName service = new ComponentName(vending.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The package manager must resolve the bind action to this service, or bindService finds
        // nothing to bind.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                // Each call takes the next answer and repeats the last once they run out; "!"
                // throws RemoteException instead.
                String answer = answers[Math.min(calls++, answers.length - 1)];
                if ("!".equals(answer)) throw new RemoteException();
                Bundle bundle = new Bundle();
                bundle.putString("install_referrer", answer);
                return bundle;
            }
        });
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void appStartStoresCampaignInstall() {
        answers = new String[] {"gclid=abc"};
        // The fetch the app started at launch runs once the main looper is idled.
        idleFor(0);
        assertEquals(1, AppStore.INSTANCE.getReferResult());
    }

    @Test
    public void referrerClassifiesInstallAndEnablesScenes() {
        for (String campaign : new String[] {"FB4A", "GCLID", "(not%20set)", "(Not Set)", "YouTubeAds", "organic"}) {
            // Every campaign but organic counts as a campaign install, including both not-set
            // spellings.
            int expected = campaign.endsWith("organic") ? 2 : 1;
            answers = new String[] {campaign};
            // Cleared each round so the stored value comes from this round's fetch.
            AppStore.INSTANCE.setReferResult(0);
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    ReferFetchKt::ReferFetch);
            idleFor(0);
            assertEquals(campaign, expected, AppStore.INSTANCE.getReferResult());
            assertEquals(campaign, expected == 1, AdPolicy.isSceneEnabled(AdPlacement.BackHomeI));
        }
    }

    @Test
    public void failedFetchRetriesThreeTimesThenStoresNothing() {
        // An empty referrer and a RemoteException both count as a failed fetch.
        answers = new String[] {"", "!", ""};
        // The first call comes at launch and each retry 5 s after the one before: calls at 0,
        // 5,000 and 10,000 ms, then none for a minute.
        idleFor(4_999);
        assertEquals(1, calls);
        idleFor(1);
        assertEquals(2, calls);
        idleFor(5_000);
        assertEquals(3, calls);
        idleFor(60_000);
        assertEquals(3, calls);
        assertEquals(0, AppStore.INSTANCE.getReferResult());
        assertFalse(AdPolicy.isSceneEnabled(AdPlacement.BackHomeI));
    }
}
