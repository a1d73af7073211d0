/*
 * Robolectric tests of app-wide lifecycle: cold start, returning from the background, stopping the
 * VPN after ten minutes away, closing the ad screen when it stops, and the exit when restricted.
 * Events are counted from AdTracker log lines, and idleFor advances looper time so delayed work
 * fires.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long events(String name) {
        // Counts exact matches, so a test can check that an event fired once and not twice.
        return ShadowLog.getLogsForTag("AdTracker").stream().filter(l -> l.msg.equals(name)).count();
    }

    @Test
    public void coldStartLogsOnceAndLoadsAds() {
        // MobileAds is already initialized before any screen is built.
        assertTrue(MobileAds.INSTANCE.getInitialized());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor(0) runs only the tasks due at the current clock.
        idleFor(0);
        assertEquals(1, events("coldApp_m"));
        assertEquals(1, AdPlacement.NativeAd.getAdCacheList().size());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started: a second read finds nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void foregroundReturnShowsSplashOverExistingMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(0);
        // The flag makes the recreate count as a configuration change, which must neither start
        // the background job nor log a hot start.
        ReflectionHelpers.setField(main.get(), "mChangingConfigurations", true);
        main.recreate();
        assertNull(SceneTransition.backgroundJob);
        assertEquals(0, events("hotApp_m"));
        // Stopping the only activity moves the app to the background and sets backgroundJob.
        main.pause().stop();
        Job background = SceneTransition.backgroundJob;
        assertNotNull(background);
        // The caches and started activities are cleared, so what follows comes from the return
        // alone.
        AdPlacement.InterAd.getAdCacheList().clear();
        AdPlacement.NativeAd.getAdCacheList().clear();
        shadowOf(app).clearNextStartedActivities();

        main.start();
        idleFor(0);

        // Returning cancels the background job, refills both ad caches, logs hotApp_m once, and
        // opens SplashActivity over the existing main screen.
        assertTrue(background.isCancelled());
        assertEquals(1, AdPlacement.InterAd.getAdCacheList().size());
        assertEquals(1, AdPlacement.NativeAd.getAdCacheList().size());
        assertEquals(1, events("hotApp_m"));
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        // That splash, built from the return intent, finishes without starting MainActivity again.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        idleFor(0);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tenMinutesInBackgroundStopsVpnQuietly() {
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartInBackRecordCoroutine());
        // At 599_999 ms nothing has been broadcast. One more millisecond reaches 600_000, which is
        // ten minutes, and the close broadcast goes out.
        idleFor(599_999);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        idleFor(1);
        assertTrue(MainViewModel.Companion.getSuppressUpdates());
        Intent close = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.github.shadowsocks.CLOSE", close.getAction());
        // The close broadcast is limited to this app's package.
        assertEquals(app.getPackageName(), close.getPackage());

        MainViewModel viewModel = new MainViewModel();
        viewModel.state = ConnectionState.Connected;
        // With updates suppressed, a stop moves the state to DisConnected without posting to
        // stateLiveData.
        viewModel.onServiceStateChanged(ServiceState.Stopped);
        idleFor(0);
        assertEquals(ConnectionState.DisConnected, viewModel.state);
        assertNull(viewModel.stateLiveData.getValue());
    }

    @Test
    public void adScreenFinishesWhenStopped() {
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().pause().stop().get();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void restrictedConnectTapExitsApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Set after main's setup, so the flag only affects the tap.
        PrefsState.restricted = true;
        ((MainBinding) main.getBinding()).tvConnect.performClick();
        idleFor(0);
        assertEquals(app.getString(R.string.ip_in_china_exit_app), ShadowToast.getTextOfLatestToast());
        String[] blocked = {null};
        // The manager below turns System.exit into a SecurityException. The handler records its
        // message instead of letting the test end.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> blocked[0] = e.getMessage());
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything else, so installing the manager and later removing
            // it are not blocked.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // The exit fires at 3000 ms: nothing has finished at 2999, and the last millisecond
            // runs it.
            idleFor(2999);
            assertFalse(main.isFinishing());
            idleFor(1);
        } finally {
            // Removed in finally, so a failed assert does not leave exits blocked for later tests.
            System.setSecurityManager(null);
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // The exit status is 0, and the main screen and ad screen were both finished before it.
        assertEquals("exit 0", blocked[0]);
        assertTrue(main.isFinishing() && ad.isFinishing());
    }
}
