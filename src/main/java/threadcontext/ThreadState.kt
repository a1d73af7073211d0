/*
 * Holds one saved old value and its element at the same index for each updated element. n is the
 * count found before filling, and index tracks how many slots are filled.
 */
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/** The old values of n thread context elements, saved in update order for restoreThreadContext. */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    @JvmField
    val values = arrayOfNulls<Any>(n)

    @JvmField
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)

    @JvmField
    var index = 0
}
