/*
 * Follows every activity of the application through lifecycle callbacks and keeps the shared state
 * in SceneTransition's static fields: the live activity list, whether a MainActivity exists, and a
 * count of started activities. When that count rises from zero outside a configuration change, the
 * app is treated as returning to the foreground. The pending background job is cancelled, ad
 * loading starts, SplashActivity is opened and a cold or hot event is logged. When the count falls
 * to zero, a background coroutine is launched on the IO dispatcher and stored.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;


import app.ads.AdLoadCoroutine;
import app.ads.placement.AdPlacement;
import app.tracking.AdTracker;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import com.torneno.spring.arcticocean.activity.MainActivity;
import com.torneno.spring.arcticocean.activity.SplashActivity;
import com.google.android.gms.ads.AdActivity;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (activity instanceof MainActivity) {
            SceneTransition.mainActivityCreated = true;
        }
        // Each created activity stays in the shared list until onActivityDestroyed removes it, so
        // the list holds every activity that exists, whether or not it is visible.
        SceneTransition.activities.add(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (activity instanceof MainActivity) {
            SceneTransition.mainActivityCreated = false;
        }
        SceneTransition.activities.remove(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SceneTransition.startedActivityCount++;
        // The app has come to the foreground, unless a configuration change's stop came just before
        if (SceneTransition.startedActivityCount == 1 && !SceneTransition.changingConfigurations) {
            // This job was launched when the count last fell to zero, and cancelling it keeps it
            // from running on after the user has come back. It is null before the first trip to
            // the background.
            Job backgroundJob = SceneTransition.backgroundJob;
            if (backgroundJob != null) {
                backgroundJob.cancel(null);
            }
            // One coroutine per placement, InterAd and NativeAd, is launched on
            // AdPlacement.adScope.
            for (AdPlacement adPlacement : CollectionsKt.listOf(new AdPlacement[]{AdPlacement.InterAd, AdPlacement.NativeAd})) {
                BuildersKt.launch(AdPlacement.adScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AdLoadCoroutine(adPlacement));
            }
            // If the foreground activity is already SplashActivity, nothing extra starts; any
            // other activity gets the splash screen started on top of it.
            if (!(activity instanceof SplashActivity)) {
                activity.startActivity(new Intent(activity, SplashActivity.class));
            }
            String eventName = "hotApp_m";
            // isColdStart is true only until the first foreground start, so that start logs
            // coldApp_m and every later one logs hotApp_m.
            if (SceneTransition.isColdStart) {
                SceneTransition.isColdStart = false;
                eventName = "coldApp_m";
            }
            AdTracker.logEvent(eventName, null);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SceneTransition.startedActivityCount--;
        // Stored before the zero check so that both this check and the next onActivityStarted see
        // it. In a rotation, the old activity stops with the flag true, so the count drops from 1
        // to 0 but no job is launched. The new instance then starts and the count returns to 1,
        // but the foreground branch is skipped because the flag is still true.
        SceneTransition.changingConfigurations = activity.isChangingConfigurations();
        // Google Mobile Ads' AdActivity is finished whenever it stops, so it does not stay in the
        // task after it leaves the screen.
        if (activity instanceof AdActivity) {
            activity.finish();
        }
        // Zero means nothing is visible, unless the activity is being recreated. The job is stored so
        // the next foreground start can cancel it.
        if (SceneTransition.startedActivityCount == 0 && !SceneTransition.changingConfigurations) {
            SceneTransition.backgroundJob = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new StartInBackRecordCoroutine());
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }
}
