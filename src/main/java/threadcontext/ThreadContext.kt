/*
 * Applies and then undoes the thread-local changes of a coroutine context's ThreadContextElements.
 * updateThreadContext returns what restoreThreadContext needs: the NO_THREAD_ELEMENTS marker when
 * there are no elements, the single element's old value, or a ThreadState for several. Call the
 * two as a pair, on the same thread with the same context, and pass the update's result to the
 * restore. The suppressions give access to Symbol, which is internal to kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol
import kotlin.coroutines.CoroutineContext

/**
 * The marker object for a [restoreThreadContext] that indicates that no elements were
 * [updateThreadContext]-ed for this context.
 */
@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Elements are restored in the reverse of the order they were updated, so the most recently
 * applied element is undone first.
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // The marker is compared by identity, and it means nothing was updated.
    if (oldState === NO_THREAD_ELEMENTS) return // very easy case, nothing to do
    // A ThreadState means several elements were updated. Otherwise oldState is the single
    // element's saved value, and that element is found again by folding the context.
    if (oldState is ThreadState) {
        // slow-path -- need to restore thread context elements
        for (i in oldState.elements.indices.reversed()) {
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
    } else {
        // fast-path -- only single context element
        (context.fold(null, FindThreadElementFunction) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}

/**
 * A non-null oldState is reused as the count-or-element result, which skips the counting fold.
 */
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // count number of elements in this context on the first pass
    val countOrElement = oldState ?: context.fold(0, CountElementsFunction)
    // The count fold gives 0 for no elements, the element itself when there is exactly one, or an
    // Int of 2 or more. For example, two elements give 2, a ThreadState of size 2, and both slots
    // filled.
    return when {
        // With no elements, the marker is returned, and restoreThreadContext then does nothing.
        countOrElement == 0 -> NO_THREAD_ELEMENTS // no thread context elements
        countOrElement is Int -> { // slow-path -- multiple elements
            // The count sizes the ThreadState arrays. The fold returns the filled state, which
            // restoreThreadContext recognises by its type.
            val state = ThreadState(context, countOrElement)
            context.fold(state, AppendThreadStateFunction)
        }
        else -> {
            // fast-path -- only one element
            (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }
}
