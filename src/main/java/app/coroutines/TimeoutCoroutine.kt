/*
 * A scope coroutine that runs its block in the caller's context and doubles as a Runnable. When
 * run is called, it cancels the scope with a TimeoutCancellationException whose message gives time
 * in milliseconds. The file-level suppression lets it extend and call internal kotlinx.coroutines
 * members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.coroutines.Continuation

/** The scope a timed block runs in; run() is its timer firing, which cancels it. */
internal class TimeoutCoroutine<U, in T : U>(
    @JvmField val time: Long,
    uCont: Continuation<U>
) : ScopeCoroutine<T>(uCont.context, uCont), Runnable {
    override fun run() {
        cancelCoroutine(TimeoutCancellationException("Timed out waiting for $time ms", this))
    }

    /** makeCompletingOnce called from inside the subclass, so no missing accessor is linked. */
    fun completeOnce(proposedUpdate: Any?): Any? = makeCompletingOnce(proposedUpdate)
}
