/* Stand-in for an SDK stack helper (see ../u3/a_2.kt). */
package g3

object k_2 {
    /** This app's code: the packages of the project's own sources. */
    private val appPackages = listOf(
        "adapter.", "app.", "com.torneno.spring.arcticocean.", "config.", "placement.", "result.", "settings.",
        "stats.", "store.", "threadcontext.", "ui."
    )

    /** True when a frame of the thread's stack is this app's code. */
    fun j(thread: Thread): Boolean =
        thread.stackTrace.any { frame -> appPackages.any { frame.className.startsWith(it) } }
}
