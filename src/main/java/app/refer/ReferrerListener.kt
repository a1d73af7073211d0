/*
 * Bridges the Install Referrer library's callbacks to a suspended fetch. ReferrerListener turns
 * the setup result into a referrer string or null, and ReferrerReply resumes the waiting
 * continuation with it and ends the client connection. Only the first completion resumes the
 * fetch; a later one, such as a disconnect after setup, just tries to end the connection again.
 */
package app.refer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Hands the referrer string, or null when there is none, to the waiting fetch. */
class ReferrerListener(
    private val client: InstallReferrerClient,
    private val reply: ReferrerReply
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        reply.complete(
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                // Any exception while reading the referrer gives null, the same as a response code
                // other than OK.
                runCatching { client.installReferrer.installReferrer }.getOrNull()
            } else null
        )
    }

    override fun onInstallReferrerServiceDisconnected() = reply.complete(null)
}

/** Resumes the fetch once, while it still waits, and ends the client's connection. */
class ReferrerReply(
    private val continuation: CancellableContinuation<String?>,
    private val client: InstallReferrerClient
) {
    fun complete(value: String?) {
        if (continuation.isActive) continuation.resume(value)
        // Any exception from endConnection is dropped, so completing never throws.
        runCatching { client.endConnection() }
    }
}
