package app.lifecycle;

import android.app.Activity;

import java.util.ArrayList;

import kotlinx.coroutines.Job;

public final class SceneTransition {

    public static final SceneTransition INSTANCE = new SceneTransition();

    public static boolean mainActivityCreated = false;

    public static boolean isColdStart = true;

    public static Job backgroundJob;

    /** Set by the last stop: true when it came from a rotation or other configuration change. */
    public static boolean changingConfigurations = false;

    /**
     * Started minus stopped activities; above zero means some activity is visible.
     */
    public static int startedActivityCount = 0;

    public static final ArrayList<Activity> activities = new ArrayList<>();

    public final boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }
}
