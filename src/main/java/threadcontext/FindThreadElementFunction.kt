/*
 * Folded over a coroutine context, it keeps any non-null accumulator, otherwise the current
 * element if it is a ThreadContextElement, otherwise null.
 */
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
internal object FindThreadElementFunction : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(previous: Any?, element: CoroutineContext.Element): Any? =
        (previous ?: element as? ThreadContextElement<*>)
}
