package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
internal object CountElementsFunction : Function2<Any?, CoroutineContext.Element, Any?> {
    /**
     * The accumulator goes 0, then the first element itself, then an Int of 2 or more. For
     * example, three elements give 0, element, 2, 3.
     */
    override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element !is ThreadContextElement<*>) return countOrElement
        val count = when (countOrElement) {
            is Int -> countOrElement
            else -> 1 // already saw one element, so have at least one on current count
        }
        return when (count) {
            0 -> element // the first thread context element is returned as is to optimize for case of one element
            else -> 1 + count
        }
    }
}
