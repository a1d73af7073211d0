/*
 * Robolectric tests of the ad flow: native and interstitial shows on real screens, reading the
 * stored base64 JSON config, the daily show and click caps and their reset on a new day, load
 * guards, and the click-only native layout. TestState.reset runs both before and after every test.
 */
package com.torneno.spring.arcticocean;

import static app.ads.policy.AdPolicy.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.*;

import app.ads.manager.*;
import app.ads.placement.AdPlacement;
import com.oceannningt.vpn.app.sss.R;
import com.torneno.spring.arcticocean.activity.*;
import com.torneno.spring.arcticocean.advert.data.*;

import java.time.Duration;
import java.util.Base64;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import stats.AdStats;
import store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {
    /**
     * The native load slot whose cache and load job these tests inspect.
     */
    private static final AdPlacement N = AdPlacement.NativeAd;

    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    private static void idle() {
        // Runs the tasks already queued on the paused main looper, so posted load results arrive
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String event) {
        // Tracked events are read back from log lines under the AdTracker tag, and the whole
        // message must match.
        return ShadowLog.getLogsForTag("AdTracker").stream().anyMatch(l -> event.equals(l.msg));
    }

    private static void storeConfig(String json) {
        // The config is stored base64-encoded under this key, the same form the policy reads, so
        // the test encodes plain JSON the same way.
        AppStore.INSTANCE.putString("ocean_ads103", Base64.getEncoder().encodeToString(json.getBytes()));
    }

    @Test
    public void mainScreenShowsNativeAdAndCountsCtaClick() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 ms of looper time lets the main screen's native load and show finish before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        FrameLayout adView = main.findViewById(R.id.fl_ad).findViewById(R.id.root_view);
        for (int id : new int[]{R.id.ad_headline, R.id.ad_body, R.id.ad_action}) {
            assertNotEquals(0, ((TextView) adView.findViewById(id)).getText().length());
        }
        assertTrue(logged("ad_show_HomeN"));
        assertEquals(1, AdStats.INSTANCE.getTodayShows());

        // Tapping the call-to-action adds one to today's clicks.
        adView.findViewById(R.id.ad_action).performClick();
        assertEquals(1, AdStats.INSTANCE.getTodayClicks());
    }

    @Test
    public void backFromServersShowsInterstitialThenFinishes() {
        // BackHomeI is off by default (see configSourceAndSceneSwitches), and a campaign install
        // turns every scene on, so the interstitial can show here.
        AppStore.INSTANCE.setReferResult(1);
        AdManager.INSTANCE.loadAd(AdPlacement.InterAd);
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();

        // Back shows the cached interstitial, logs one show, and still finishes the screen.
        servers.onBackPressed();

        assertTrue(logged("ad_show_BackHomeI"));
        assertEquals(1, AdStats.INSTANCE.getTodayShows());
        assertTrue(servers.isFinishing());
    }

    @Test
    public void configSourceAndSceneSwitches() {
        // With nothing stored, the built-in config applies: one interstitial id and one native id,
        // a cap of 30 shows and 5 clicks, and click-only on.
        IdsModel def = getAdConfig();
        assertEquals("i", def.getInterIds().get(0).getType());
        assertEquals("n", def.getNativeIds().get(0).getType());
        assertEquals(2, def.getInterIds().size() + def.getNativeIds().size());
        GenConfig c = def.getConfigs();
        assertTrue(c.getDailyShows() == 30 && c.getDailyClicks() == 5 && c.getClickOnly());
        for (AdPlacement p : AdPlacement.values()) {
            // By default, placements from ordinal 2 onward are enabled except BackHomeI; the first
            // two ordinals are off.
            assertEquals(p.name(), p.ordinal() >= 2 && p != AdPlacement.BackHomeI, isSceneEnabled(p));
        }

        // Stored keys override only what they name: dailyShows drops to 2, HomeN is switched off,
        // and native id b, with priority 3, sorts ahead of a.
        storeConfig("{\"configs\":{\"dailyShows\":2},\"showToAuditUser\":{\"HomeN\":false},"
                + "\"Native\":[{\"id\":\"a\",\"priority\":1},{\"id\":\"b\",\"priority\":3}]}");
        assertEquals(2, getDailyLimits().getDailyShows());
        assertFalse(isSceneEnabled(AdPlacement.HomeN));
        assertEquals("b", getAdIds(N).get(0).getId());

        // A campaign install turns every scene on, even HomeN, which the stored config switched
        // off.
        AppStore.INSTANCE.setReferResult(1);
        for (AdPlacement p : AdPlacement.values()) {
            assertTrue(p.name(), isSceneEnabled(p));
        }
    }

    @Test
    public void dailyLimitsAndNewDay() {
        // 29 shows plus one recorded show reaches the default cap of 30.
        AdStats.INSTANCE.setTodayShows(29);
        assertFalse(isLimitReached());
        recordShow(N);
        assertTrue(isLimitReached());
        // Once the cap is reached, a native load does not start, so no load job is set.
        NativeAdManager.INSTANCE.loadAd(N);
        assertNull(N.getLoadJob());

        // An older stored day makes both counts read as 0, so the cap no longer holds.
        AppStore.INSTANCE.putString("ocean_today_ad_day", "20000101");
        assertFalse(isLimitReached());
        // Clicks cap on their own too: 4 plus one recorded click reaches the limit of 5.
        AdStats.INSTANCE.setTodayClicks(4);
        assertFalse(isLimitReached());
        recordClick(N);
        assertTrue(isLimitReached());
    }

    @Test
    public void nativeLoadRules() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An install time of now blocks native loads. Setting it to 0 puts it far in the past, so
        // later loads go ahead.
        info.firstInstallTime = System.currentTimeMillis();
        NativeAdManager.INSTANCE.loadAd(N);
        assertNull(N.getLoadJob());
        info.firstInstallTime = 0L;

        NativeAdManager.INSTANCE.loadAd(N);
        Object job = N.getLoadJob();
        // A second load while the first job exists keeps that same job instead of starting
        // another.
        NativeAdManager.INSTANCE.loadAd(N);
        assertSame(job, N.getLoadJob());
        idle();
        assertEquals(1, N.getAdCacheList().size());

        N.getAdCacheList().clear();
        // With this stored native entry, the load job still completes but nothing is cached.
        storeConfig("{\"Native\":[{\"id\":\"\",\"type\":\"n\",\"platform\":\"admob\"}]}");
        NativeAdManager.INSTANCE.loadAd(N);
        idle();
        assertTrue(N.getLoadJob().isCompleted());
        assertTrue(N.getAdCacheList().isEmpty());
    }

    @Test
    public void showGuardAndClickOnly() {
        NativeAdManager.INSTANCE.loadAd(N);
        ServersActivity act = Robolectric.buildActivity(ServersActivity.class).setup().get();
        FrameLayout box = new FrameLayout(act);

        // A HomeN show just now blocks another show, so the box stays empty.
        AdPlacement.HomeN.setLastShowTime(System.currentTimeMillis());
        NativeAdManager.INSTANCE.showAd(N, AdPlacement.HomeN, act, box, R.layout.layout_ad_home);
        assertEquals(0, box.getChildCount());

        // A last show 10_001 ms ago is far enough back for the ad to be added.
        AdPlacement.HomeN.setLastShowTime(System.currentTimeMillis() - 10_001L);
        NativeAdManager.INSTANCE.showAd(N, AdPlacement.HomeN, act, box, R.layout.layout_ad_home);
        assertEquals(1, box.getChildCount());
        // Click-only: the action button stays enabled while the media, icon, headline and body are
        // disabled, so taps on them are ignored.
        assertTrue(box.findViewById(R.id.ad_action).isEnabled());
        for (int id : new int[]{R.id.ad_media_view, R.id.ad_icon, R.id.ad_headline, R.id.ad_body}) {
            assertFalse(box.findViewById(id).isEnabled());
        }
    }
}
