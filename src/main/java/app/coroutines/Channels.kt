/*
 * Suspends in send until the channel accepts the element. A normal return maps to
 * ChannelResult.success, and a thrown exception becomes ChannelResult.closed carrying that
 * exception, after ensureActive has checked the caller's own job.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Any exception from send becomes a failed result instead of propagating, except the caller's own
 * cancellation.
 */
suspend fun <E> SendChannel<E>.trySendBlocking(element: E): ChannelResult<Unit> = runCatching {
    send(element)
}.fold({ ChannelResult.success(Unit) }, { currentCoroutineContext().ensureActive(); ChannelResult.closed(it) })
