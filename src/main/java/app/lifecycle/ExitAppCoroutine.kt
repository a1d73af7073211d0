/*
 * Shows a long toast with a string resource and waits three seconds. It then finishes and clears
 * every activity in SceneTransition.activities, asks the system to kill this package's background
 * processes and exits with status 0. ExitAppCoroutine wraps this as a block whose scope argument
 * is ignored.
 */
package app.lifecycle

import android.app.ActivityManager
import android.widget.Toast
import com.torneno.spring.arcticocean.applife.App
import com.oceannningt.vpn.app.sss.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

suspend fun exitApp() {
    val mActivityManager =
        App.instance.getSystemService(ActivityManager::class.java)
    val tip = App.instance.getString(R.string.ip_in_china_exit_app)
    Toast.makeText(App.instance, tip, Toast.LENGTH_LONG).show()
    delay(3000)
    for (activity in SceneTransition.activities) {
        activity.finish()
    }
    SceneTransition.activities.clear()
    mActivityManager.killBackgroundProcesses(App.instance.getPackageName())
    exitProcess(0)
}

/** The block MainActivity launches instead of a connect when PrefsState.restricted is set. */
class ExitAppCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = exitApp()
}
