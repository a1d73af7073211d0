/*
 * Helpers that convert dp to pixels with the app's display metrics, run a task only if an activity
 * is still resumed after a delay, and check whether this process is the main one.
 */
package app.lifecycle

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Process
import android.util.TypedValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.torneno.spring.arcticocean.applife.App
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Int.dpToPx() =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(), App.instance.getResources().getDisplayMetrics()
    )

fun launchIfResumed(
    lifecycleOwner: AppCompatActivity,
    task: () -> Unit
) {
    // Because this runs in lifecycleScope, destroying the activity during the 200 ms delay cancels
    // it before the state check.
    lifecycleOwner.lifecycleScope.launch {
        delay(200)

        // 延迟之后仍处于 RESUMED 状态才执行
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED)
            task()
    }
}

@SuppressLint("NewApi")
fun Application.isMainProcess() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    packageName == Application.getProcessName()
} else run {
    val manager = getSystemService(ActivityManager::class.java)
    manager.runningAppProcesses?.forEach {
        if (it.pid == Process.myPid()) {
            return@run it.processName == packageName
        }
    }
    false
}
