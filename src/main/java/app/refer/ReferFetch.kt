/*
 * Reads the install referrer, sorts it into result 1 or 2 and saves that in AppStore under
 * "ocean_app_refer_result". ReferFetch retries ReferUrlFetch, which wraps the referrer client's
 * callback connection in a cancellable suspension through ReferrerReply and ReferrerListener. The
 * receiver scope is cancelled whether or not a value was stored.
 */
package app.refer

import com.android.installreferrer.api.InstallReferrerClient
import com.torneno.spring.arcticocean.applife.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import store.AppStore

suspend fun CoroutineScope.ReferFetch() {
    var count = 0
    // At most three attempts, five seconds apart
    while (true) {
        // Each attempt is capped at 15 seconds, and a timeout yields null, which is retried like
        // an empty string, so the worst case is 3 × (15 + 5) = 60 seconds.
        val distributorRefer = withTimeoutOrNull(15_000L) {
            ReferUrlFetch()
        }
        if (!distributorRefer.isNullOrEmpty()) {
            AppStore.apply {
                // A case-insensitive substring match, so "GCLID=abc" gives 1 and "utm_source=mail"
                // gives 2.
                referResult = if (distributorRefer.contains("fb4a", ignoreCase = true)
                    || distributorRefer.contains("gclid", ignoreCase = true)
                    || distributorRefer.contains("not%20set", ignoreCase = true)
                    || distributorRefer.contains("not set", ignoreCase = true)
                    || distributorRefer.contains("youtubeads", ignoreCase = true)
                ) 1 else 2
                putInt("ocean_app_refer_result", referResult)
            }
            cancel()
            return
        }
        delay(5_000L)
        count++
        if (count >= 3) {
            break
        }
    }
    // Reached only after every attempt fails, so the scope is cancelled with nothing stored.
    cancel()
}

private suspend fun ReferUrlFetch(): String? {
    return suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(App.instance).build()
        val reply = ReferrerReply(continuation, client)
        runCatching {
            client.startConnection(ReferrerListener(client, reply))
        }.onFailure {
            // A throw from startConnection is caught rather than propagated, and reply.complete
            // receives null.
            reply.complete(null)
        }
    }
}
