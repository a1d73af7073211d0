package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.manager.*;
import app.ads.placement.AdPlacement;
import app.ads.policy.AdPolicy;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.oceannningt.vpn.app.sss.R;
import com.torneno.spring.arcticocean.activity.*;
import com.torneno.spring.arcticocean.advert.data.*;
import com.torneno.spring.arcticocean.databinding.MainBinding;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import kotlinx.coroutines.Job;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import stats.AdStats;
import store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {
    private static final AdPlacement N = AdPlacement.NativeAd;

    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("AdTracker").stream().anyMatch(l -> event.equals(l.msg));
    }

    private static void storeConfig(String json) {
        AppStore.INSTANCE.putString("ocean_ads103",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static String nativeId(String id, int priority) {
        return "{\"id\":\"" + id + "\",\"type\":\"n\",\"platform\":\"admob\",\"priority\":" + priority + "}";
    }

    @Test
    public void mainScreenShowsNativeAdAndCountsCtaClick() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        FrameLayout flAd = ((MainBinding) main.getBinding()).flAd;
        NativeAdView adView = flAd.findViewById(R.id.root_view);
        assertSame(flAd, adView.getParent());
        for (int id : new int[]{R.id.ad_headline, R.id.ad_body, R.id.ad_action}) {
            assertNotEquals(0, ((TextView) adView.findViewById(id)).getText().length());
        }
        assertTrue(logged("ad_show_HomeN"));
        assertEquals(1, AdStats.INSTANCE.getTodayShows());

        adView.findViewById(R.id.ad_action).performClick();
        assertEquals(1, AdStats.INSTANCE.getTodayClicks());
    }

    @Test
    public void backFromServersShowsInterstitialThenFinishes() {
        AppStore.INSTANCE.setReferResult(1);
        AdManager.INSTANCE.loadAd(AdPlacement.InterAd);
        idle();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();

        servers.onBackPressed();

        assertTrue(logged("ad_show_BackHomeI"));
        assertEquals(1, AdStats.INSTANCE.getTodayShows());
        assertTrue(servers.isFinishing());
    }

    @Test
    public void configSourceAndSceneSwitches() {
        IdsModel def = AdPolicy.getAdConfig();
        assertEquals("i", def.getInterIds().get(0).getType());
        assertEquals("n", def.getNativeIds().get(0).getType());
        assertEquals(2, def.getInterIds().size() + def.getNativeIds().size());
        GenConfig c = def.getConfigs();
        assertTrue(c.getDailyShows() == 30 && c.getDailyClicks() == 5 && c.getClickOnly());
        for (AdPlacement p : AdPlacement.values()) {
            assertEquals(p.name(), p.ordinal() >= 2 && p != AdPlacement.BackHomeI, AdPolicy.isSceneEnabled(p));
        }

        storeConfig("{\"configs\":{\"dailyShows\":2},\"showToAuditUser\":{\"HomeN\":false,\"BackHomeI\":true},"
                + "\"Native\":[" + nativeId("a", 1) + "," + nativeId("b", 3) + "]}");
        assertEquals(2, AdPolicy.getDailyLimits().getDailyShows());
        assertFalse(AdPolicy.isSceneEnabled(AdPlacement.HomeN));
        assertTrue(AdPolicy.isSceneEnabled(AdPlacement.BackHomeI));
        assertEquals("b", AdPolicy.getAdIds(N).get(0).getId());

        AppStore.INSTANCE.setReferResult(1);
        for (AdPlacement p : AdPlacement.values()) {
            assertTrue(p.name(), AdPolicy.isSceneEnabled(p));
        }
    }

    @Test
    public void dailyLimitsAndNewDay() {
        AdStats.INSTANCE.setTodayShows(29);
        assertFalse(AdPolicy.isLimitReached());
        AdPolicy.recordShow(N);
        assertEquals(30, AdStats.INSTANCE.getTodayShows());
        assertTrue(AdPolicy.isLimitReached());
        NativeAdManager.INSTANCE.loadAd(N);
        assertNull(N.getLoadJob());

        AdStats.INSTANCE.setTodayShows(10);
        AdStats.INSTANCE.setTodayClicks(4);
        assertFalse(AdPolicy.isLimitReached());
        AdPolicy.recordClick(N);
        assertTrue(AdPolicy.isLimitReached());

        AppStore.INSTANCE.putString("ocean_today_ad_day", "20000101");
        assertEquals(0, AdStats.INSTANCE.getTodayClicks());
        assertFalse(AdPolicy.isLimitReached());
        AdPolicy.recordClick(N);
        assertEquals(1, AdStats.INSTANCE.getTodayClicks());
        assertEquals(0, AdStats.INSTANCE.getTodayShows());
    }

    @Test
    public void nativeLoadRules() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AdPolicy.isRecentInstall());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis();
        assertTrue(AdPolicy.isRecentInstall());
        NativeAdManager.INSTANCE.loadAd(N);
        assertNull(N.getLoadJob());
        info.firstInstallTime = 0L;

        NativeAdManager.INSTANCE.loadAd(N);
        Job job = N.getLoadJob();
        NativeAdManager.INSTANCE.loadAd(N);
        assertSame(job, N.getLoadJob());
        idle();
        assertEquals(1, N.getAdCacheList().size());

        N.getAdCacheList().clear();
        storeConfig("{\"Native\":[" + nativeId("", 1) + "]}");
        NativeAdManager.INSTANCE.loadAd(N);
        job = N.getLoadJob();
        idle();
        assertTrue(job.isCompleted());
        assertTrue(N.getAdCacheList().isEmpty());
    }

    @Test
    public void showGuardAndClickOnly() {
        NativeAdManager.INSTANCE.loadAd(N);
        idle();
        ServersActivity act = Robolectric.buildActivity(ServersActivity.class).setup().get();
        FrameLayout box = new FrameLayout(act);

        AdPlacement.HomeN.setLastShowTime(System.currentTimeMillis());
        NativeAdManager.INSTANCE.showAd(N, AdPlacement.HomeN, act, box, R.layout.layout_ad_home);
        assertEquals(0, box.getChildCount());
        assertEquals(0, AdStats.INSTANCE.getTodayShows());

        AdPlacement.HomeN.setLastShowTime(System.currentTimeMillis() - 10_001L);
        NativeAdManager.INSTANCE.showAd(N, AdPlacement.HomeN, act, box, R.layout.layout_ad_home);
        assertEquals(1, box.getChildCount());
        assertTrue(box.findViewById(R.id.ad_action).isEnabled());
        for (int id : new int[]{R.id.ad_media_view, R.id.ad_icon, R.id.ad_headline, R.id.ad_body}) {
            assertFalse(box.findViewById(id).isEnabled());
        }
    }
}
