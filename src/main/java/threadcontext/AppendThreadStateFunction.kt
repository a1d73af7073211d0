/*
 * Folded over a coroutine context, it applies each ThreadContextElement to state.context and
 * records the element with the value it replaced.
 */
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
internal object AppendThreadStateFunction : Function2<ThreadState, CoroutineContext.Element, ThreadState> {
    override fun invoke(
        state: ThreadState,
        element: CoroutineContext.Element
    ): ThreadState {
        if (element is ThreadContextElement<*>) {
            val oldValue = element.updateThreadContext(state.context)
            // Post-increment uses the current slot and advances index, so values and elements stay
            // paired by index.
            val index = state.index++
            state.values[index] = oldValue
            state.elements[index] = element as ThreadContextElement<Any?>
        }
        return state
    }
}
