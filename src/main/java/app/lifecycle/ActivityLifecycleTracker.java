package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.ScopeProvider;

import app.ads.AdLoadCoroutine;
import app.ads.AdPlacement;
import app.analytics.AdTracker;
import app.coroutines.ActiveJob;
import app.coroutines.ConnectJob;
import app.coroutines.CoroutineDispatchers;
import app.launch.CoroutineLauncher;
import app.util.ListUtils;

import checks.KotlinUtils;

import com.torneno.spring.arcticocean.activity.MainActivity;
import com.torneno.spring.arcticocean.activity.SplashActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Foreground and background are detected from the started-activity count. The first start runs
 * foreground work, and the last stop schedules background work.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
        if (activity instanceof MainActivity) {
            SceneTransition sceneTransition = SceneTransition.INSTANCE;
            SceneTransition.mainActivityCreated = true;
        }
        SceneTransition.activities.add(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
        if (activity instanceof MainActivity) {
            SceneTransition sceneTransition = SceneTransition.INSTANCE;
            SceneTransition.mainActivityCreated = false;
        }
        // The list holds every activity that has been created and not yet destroyed.
        SceneTransition.activities.remove(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
        SceneTransition sceneTransition = SceneTransition.INSTANCE;
        SceneTransition.startedActivityCount++;
        // The app has come to the foreground
        if (SceneTransition.startedActivityCount == 1) {
            ActiveJob connectJob = SceneTransition.loadJob;
            if (connectJob != null) {
                // Cancels the job saved when the count last reached zero, if there is one.
                connectJob.cancel(null);
            }
            List listOf = ListUtils.listOf(new AdPlacement[]{AdPlacement.InterAd, AdPlacement.NativeAd});
            Iterator it = listOf.iterator();
            while (it.hasNext()) {
                AdPlacement adPlacement = (AdPlacement) it.next();
                // An ad load is launched for each placement on every return to the foreground.
                CoroutineLauncher.launch(AdPlacement.LOAD_CONTEXT, null, new AdLoadCoroutine(adPlacement, null), 3);
            }
            SceneTransition sceneTransition2 = SceneTransition.INSTANCE;
            // Every foreground return shows the splash screen, unless the activity starting is
            // already the splash screen.
            if (!(activity instanceof SplashActivity)) {
                activity.startActivity(new Intent(activity, SplashActivity.class));
            }
            String eventName = "hotApp_m";
            // Only the first foreground entry in this process logs coldApp_m; later ones log
            // hotApp_m.
            if (SceneTransition.isColdStart) {
                SceneTransition.isColdStart = false;
                eventName = "coldApp_m";
            }
            AdTracker.logEvent(eventName, null);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
        SceneTransition sceneTransition = SceneTransition.INSTANCE;
        SceneTransition.startedActivityCount--;
        // An ad screen that leaves view is finished rather than kept in the back stack.
        if (activity instanceof AdActivity) {
            activity.finish();
        }
        // Zero means nothing is visible. The job is stored so the next foreground start can cancel
        // it.
        if (SceneTransition.startedActivityCount == 0) {
            SceneTransition.loadJob = (ConnectJob) CoroutineLauncher.launch(ScopeProvider.scope(), CoroutineDispatchers.worker, new StartInBackRecordCoroutine(null), 2);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        KotlinUtils.checkParameterNotNull(activity, "activity");
        KotlinUtils.checkParameterNotNull(outState, "outState");
    }
}
