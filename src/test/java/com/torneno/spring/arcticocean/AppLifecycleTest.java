package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import app.ads.placement.AdPlacement;
import app.lifecycle.SceneTransition;
import app.lifecycle.StartInBackRecordCoroutine;
import app.qualalin.ConnectionState;
import app.vpn.state.ServiceState;
import app.vpn.viewmodel.MainViewModel;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.oceannningt.vpn.app.sss.R;
import com.torneno.spring.arcticocean.activity.MainActivity;
import com.torneno.spring.arcticocean.activity.SplashActivity;
import com.torneno.spring.arcticocean.databinding.MainBinding;
import config.PrefsState;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Cold and hot start, the stop in the background, and the exit when connecting is restricted. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long events(String name) {
        return ShadowLog.getLogsForTag("AdTracker").stream().filter(l -> l.msg.equals(name)).count();
    }

    @Test
    public void coldStartLogsOnceAndLoadsAds() {
        assertTrue(MobileAds.INSTANCE.getInitialized());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        assertEquals(1, events("coldApp_m"));
        assertEquals(1, AdPlacement.NativeAd.getAdCacheList().size());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        assertEquals(1, events("coldApp_m"));
        assertEquals(0, events("hotApp_m"));
    }

    @Test
    public void foregroundReturnShowsSplashOverExistingMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.pause().stop();
        Job background = SceneTransition.loadJob;
        assertNotNull(background);
        for (AdPlacement p : new AdPlacement[] {AdPlacement.InterAd, AdPlacement.NativeAd}) {
            p.setLoadJob(null);
            p.getAdCacheList().clear();
        }
        shadowOf(app).clearNextStartedActivities();

        main.start();
        idle();

        assertTrue(background.isCancelled());
        assertEquals(1, AdPlacement.InterAd.getAdCacheList().size());
        assertEquals(1, AdPlacement.NativeAd.getAdCacheList().size());
        assertEquals(1, events("hotApp_m"));
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tenMinutesInBackgroundStopsVpnQuietly() {
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartInBackRecordCoroutine());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(1));
        assertFalse(MainViewModel.Companion.getSuppressUpdates());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(MainViewModel.Companion.getSuppressUpdates());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.github.shadowsocks.CLOSE", sent.get(0).getAction());
        assertEquals(app.getPackageName(), sent.get(0).getPackage());

        MainViewModel viewModel = new MainViewModel();
        viewModel.state = ConnectionState.Connected;
        viewModel.onServiceStateChanged(ServiceState.Stopped);
        idle();
        assertEquals(ConnectionState.DisConnected, viewModel.state);
        assertNull(viewModel.stateLiveData.getValue());
    }

    @Test
    public void adScreenFinishesWhenStopped() {
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        assertFalse(ad.get().isFinishing());
        ad.pause().stop();
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void restrictedConnectTapExitsApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        PrefsState.restricted = true;
        ((MainBinding) main.getBinding()).tvConnect.performClick();
        idle();
        assertEquals(app.getString(R.string.ip_in_china_exit_app), ShadowToast.getTextOfLatestToast());
        List<Activity> tracked = new ArrayList<>(SceneTransition.activities);
        assertTrue(tracked.contains(main) && tracked.contains(ad));

        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> Log.i("test", "exit blocked", e));
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit blocked");
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertFalse(main.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        } finally {
            System.setSecurityManager(previous);
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertEquals(0, exitStatus[0]);
        for (Activity activity : tracked) assertTrue(activity.isFinishing());
        assertTrue(SceneTransition.activities.isEmpty());
    }
}
