package app.lifecycle

import android.app.ActivityManager
import android.widget.Toast
import com.torneno.spring.arcticocean.applife.App
import com.oceannningt.vpn.app.sss.R
import app.coroutines.delay
import kotlin.system.exitProcess

suspend fun exitApp() {
    val mActivityManager =
        App.appContext.getSystemService(ActivityManager::class.java)
    val tip = App.appContext.getString(R.string.ip_in_china_exit_app)
    Toast.makeText(App.appContext, tip, Toast.LENGTH_LONG).show()
    // The 3 s wait lets the long toast be seen before the activities close and the process ends.
    delay(3000)
    for (activity in SceneTransition.activities) {
        activity.finish()
    }
    SceneTransition.activities.clear()
    mActivityManager.killBackgroundProcesses(App.appContext.getPackageName())
    exitProcess(0)
}
