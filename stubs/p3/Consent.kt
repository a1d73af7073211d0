/* Stand-ins for the SDK's consent callback and its worker (see ../u3/a_2.kt). */
package p3

import android.util.Log

interface l_2 {
    /** Told whether the user gave consent. */
    interface a_2 {
        fun f(consent: Boolean)
    }
}

object b0_2 {
    /** Runs an SDK task. */
    @JvmStatic
    fun Q(task: Any) {
        Log.i("Sdk", "task $task")
    }
}
