package app.anr

import android.app.ActivityManager
import android.content.Context
import com.torneno.spring.arcticocean.applife.App
import u3.a_2

// 整个object常驻内存
object AnrCheckTask : Runnable {
    override fun run() {
        if (a_2.b(this)) return
        try {
            // A null service throws, and the catch below ignores it.
            val am = App.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            AnrWatcher.checkForAnr(am)
        } catch (_: Exception) {} catch (t: Throwable) {
            a_2.a(t, this)
        }
    }
}
