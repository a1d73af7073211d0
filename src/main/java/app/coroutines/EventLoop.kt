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
    var useCount: Long = 0L

    /** True when the use count has reached at least one unconfined use. */
    fun isUnconfinedLoopActive(): Boolean = useCount >= delta(true)

    /** Set once a use that is not unconfined has been counted. */
    @JvmField
    var shared: Boolean = false

    /**
     * Runs the next queued unconfined task.
     * Returns 0 when a task was run and [Long.MAX_VALUE] when there was none.
     */
    open fun processNextEvent(): Long {
        if (processUnconfinedEvent()) return 0
        return Long.MAX_VALUE
    }

    fun processUnconfinedEvent(): Boolean {
        // A null queue and an empty queue both return false. A task is run before true is
        // returned.
        return unconfinedQueue?.removeFirstOrNull()?.also { it.run() } != null
    }

    @JvmField
    var unconfinedQueue: ArrayQueue<DispatchedTask<*>>? = null

    /** Adds a task to the unconfined queue. */
    fun dispatchUnconfined(task: DispatchedTask<*>) {
        (unconfinedQueue ?: ArrayQueue<DispatchedTask<*>>().also { unconfinedQueue = it }).addLast(task)
    }

    /** Counts one more use of this event loop. */
    fun incrementUseCount(unconfined: Boolean) {
        useCount += delta(unconfined)
        // shared is never cleared here, so once it is set, every drop of the count to zero calls
        // shutdown.
        if (!unconfined) shared = true
    }

    /** Counts one use less; shuts down when no use is left and [shared] is set. */
    fun decrementUseCount(unconfined: Boolean) {
        useCount -= delta(unconfined)
        if (useCount > 0) return

        if (shared) {
            shutdown()
        }
    }

    /**
     * 2^32 keeps unconfined uses in the upper half, so a count of 2^32 + 3 means one unconfined
     * use and three other uses.
     */
    fun delta(unconfined: Boolean): Long = if (unconfined) 4294967296L else 1L

    /** Does nothing by default. */
    open fun shutdown() {}

    companion object {
        @JvmField
        val B: Int = 0
    }
}
