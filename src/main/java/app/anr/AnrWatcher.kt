/*
 * Scans the processes that the system reports in an error state. For each not-responding one with
 * this app's uid, it captures the main thread's stack as a JSON array of frame strings and hands
 * it, with the short message, to b_2's d(), unless it matches the last stack sent. Anything thrown
 * goes to a_2.a.
 */
package app.anr

import android.app.ActivityManager
import android.os.Looper
import android.os.Process
import g3.k_2
import org.json.JSONArray
import r3.b_2
import u3.a_2
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

// 整个object常驻内存
object AnrWatcher {

    /**
     * Holds only the most recent stack sent, so two stacks that alternate are each reported every
     * time.
     */
    var lastStack: String = ""

    val APP_UID = Process.myUid()
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    val task = AnrCheckTask

    @JvmStatic
    fun checkForAnr(am: ActivityManager) {
        if (a_2.b(AnrWatcher::class.java)) return
        try {
            // A null or empty list means there is nothing to report.
            val processes: MutableList<ActivityManager.ProcessErrorStateInfo>? = am.processesInErrorState
            if (processes == null || processes.isEmpty()) {
                return
            }

            for (p in processes) {

                if (p.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    continue
                }

                if (p.uid != APP_UID) {
                    continue
                }


                // The stack is read from this process's main thread at scan time, not taken from
                // the error info.
                val mainThread = Looper.getMainLooper().thread
                val stackJson: String =
                    JSONArray().apply {
                        mainThread.stackTrace.forEach {
                            put(it.toString())
                        }
                    }.toString()

                if (!k_2.j(mainThread)) {
                    continue
                }

                // 相同的主线程卡顿栈不上报
                if (stackJson == lastStack) {
                    continue
                }
                // This is updated before sending, so a send that throws still suppresses the same
                // stack next time.
                lastStack = stackJson
                b_2(p.shortMsg, stackJson).d()
            }
        } catch (t: Throwable) {
            a_2.a(t, AnrWatcher::class.java)
        }
    }
}
