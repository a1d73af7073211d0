@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EQUALS_MISSING")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ArrayQueue

/** Dispatcher base that counts its uses and keeps a queue of unconfined tasks. */
internal abstract class EventLoop : CoroutineDispatcher() {
    /**
     * Use count: every unconfined use adds 2^32, every other use adds 1.
     */
    @JvmField
    var y: Long = 0L

    /** True when the use count has reached at least one unconfined use. */
    fun E(): Boolean = y >= m(true)

    /** Set once a use that is not unconfined has been counted. */
    @JvmField
    var z: Boolean = false

    /**
     * Runs the next queued unconfined task.
     * Returns 0 when a task was run and [Long.MAX_VALUE] when there was none.
     */
    open fun F(): Long {
        if (G()) return 0
        return Long.MAX_VALUE
    }

    fun G(): Boolean {
        // A null queue and an empty queue both return false. A task is run before true is
        // returned.
        return A?.removeFirstOrNull()?.also { it.run() } != null
    }

    @JvmField
    var A: ArrayQueue<DispatchedTask<*>>? = null

    /** Adds a task to the unconfined queue. */
    fun v(task: DispatchedTask<*>) {
        (A ?: ArrayQueue<DispatchedTask<*>>().also { A = it }).addLast(task)
    }

    /** Counts one more use of this event loop. */
    fun B(unconfined: Boolean) {
        y += m(unconfined)
        // z is never cleared here, so once it is set, every drop of the count to zero calls
        // shutdown.
        if (!unconfined) z = true
    }

    /** Counts one use less; shuts down when no use is left and [z] is set. */
    fun k(unconfined: Boolean) {
        y -= m(unconfined)
        if (y > 0) return

        if (z) {
            shutdown()
        }
    }

    /**
     * 2^32 keeps unconfined uses in the upper half, so a count of 2^32 + 3 means one unconfined
     * use and three other uses.
     */
    fun m(unconfined: Boolean): Long = if (unconfined) 4294967296L else 1L

    /** Does nothing by default. */
    open fun shutdown() {}

    companion object {
        @JvmField
        val B: Int = 0
    }
}
