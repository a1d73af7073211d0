@file:OptIn(InternalCoroutinesApi::class)

package wb

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel

/**
 * Any exception from h, including cancellation, becomes a failed i_2 instead of propagating.
 */
suspend fun <E> SendChannel<E>.trySendBlocking(element: E): ChannelResult<Unit> = runCatching {
    send(element)
}.fold({ ChannelResult.success(Unit) }, { ChannelResult.closed(it) })
