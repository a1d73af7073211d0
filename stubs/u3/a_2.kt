/*
 * Stand-ins for the ads and analytics SDKs' internal classes that AdPolicy and app.anr use (their
 * obfuscated names are all the first commit gives; no registry serves them). Each does the small
 * job its callers need and no more.
 */

package u3

import android.util.Log

/** The crash shield: an object whose code failed once is disabled and skipped from then on. */
object a_2 {
    @JvmField
    val disabled: MutableSet<Any> = java.util.Collections.synchronizedSet(mutableSetOf<Any>())

    /** True when o was disabled by a crash. */
    fun b(o: Any): Boolean = o in disabled

    /** Disables o and logs t. */
    fun a(t: Throwable, o: Any) {
        disabled += o
        Log.w("CrashShield", "disabled $o", t)
    }
}
