/*
 * Runs a suspending block under a time limit and returns null instead of throwing when that same
 * limit runs out. withTimeoutOrNull builds a TimeoutCoroutine on the caller's raw continuation and
 * records it in a Ref. It then hands the coroutine to setupTimeout, which arms the timer through
 * the context's Delay and starts the block undispatched. setupTimeout turns the outcome into a
 * value, a suspension or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.disposeOnCompletion
import kotlinx.coroutines.unboxState
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

/**
 * Arms the timeout of this coroutine and starts [block] in it without dispatch.
 * Returns the result, or COROUTINE_SUSPENDED while the block has not completed.
 */
internal fun <U, T : U> TimeoutCoroutine<U, in T>.setupTimeout(
    block: suspend CoroutineScope.() -> T
): Any? {
    // The timer handle is disposed when the coroutine completes, so a block that finishes early
    // leaves no pending timeout behind.
    disposeOnCompletion(uCont.context.delay.invokeOnTimeout(time, this, context))

    val result = try {
        block.startCoroutineUninterceptedOrReturn(this, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED)
        return result

    val state = completeOnce(result)
    // The block has returned but its children are still running, so the caller is told to suspend
    // until they finish.
    if (state === COMPLETING_WAITING_CHILDREN)
        return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val c = state.cause
        // only the timeout of this very coroutine is not rethrown
        if (c !is TimeoutCancellationException || c.coroutine !== this)
            throw c
        if (result is CompletedExceptionally)
            throw result.cause
        return result
    } else {
        return state.unboxState()
    }
}

internal suspend fun <T> withTimeoutOrNull(
    timeMillis: Long,
    block: suspend CoroutineScope.() -> T
): T? {
    // A limit of zero or less returns null at once, without running the block.
    if (timeMillis <= 0L) return null

    val timer = Ref.ObjectRef<TimeoutCoroutine<*, *>?>()

    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val coroutine = TimeoutCoroutine<T?, T>(timeMillis, uCont).apply {
                timer.element = this
            }
            coroutine.setupTimeout(block)
        }
    } catch (e: TimeoutCancellationException) {
        // The Ref lets an expiry of this call's own timer be told apart from one raised by an
        // outer or nested timeout, which is rethrown.
        if (e.coroutine === timer.element) return null
        throw e
    }
}
