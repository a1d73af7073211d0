package wb

/**
 * Any exception from h, including cancellation, becomes a failed i_2 instead of propagating.
 */
suspend fun <E> v_2<E>.trySendBlocking(element: E): i_2<Unit> = runCatching {
    h(element)
}.fold({ i_2(Unit) }, { i_2(i_2.a_2(it)) })
