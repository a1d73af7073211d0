/*
 * Starts the app the way the launcher does: resolves the activity for the MAIN and LAUNCHER intent
 * in this package, runs it until the looper is idle, and expects a hand-over to MainActivity. The
 * main screen built from that intent must then show its starting labels.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.torneno.spring.arcticocean.activity.MainActivity;
import com.torneno.spring.arcticocean.databinding.MainBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as a user starts it: the launcher runs its progress and ends on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherEndsOnMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager exercises the manifest's launcher entry instead of
        // naming the splash class directly.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);

        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        // idle runs only the tasks due at the current clock, so the splash must finish and start
        // the next screen without the clock moving.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MainBinding binding = (MainBinding) main.getBinding();
        // A fresh main screen shows Auto as its server label and the not-connected button text.
        assertEquals("Auto", binding.tvVpn.getText().toString());
        assertEquals("Tap to connect", binding.tvConnect.getText().toString());
    }
}
