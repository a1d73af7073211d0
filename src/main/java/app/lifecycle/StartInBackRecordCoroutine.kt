/*
 * Waits ten minutes (1000 × 60 × 10 ms), sets MainViewModel.suppressUpdates, stops the VPN through
 * VpnController and cancels the given scope, which the wrapper class passes through.
 */
package app.lifecycle

import app.vpn.core.VpnController
import app.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

suspend fun startInBackRecord(scope: CoroutineScope) {
    delay(1000 * 60 * 10)
    MainViewModel.suppressUpdates = true
    VpnController.stop()
    scope.cancel()
}

/** The block ActivityLifecycleTracker launches when the last started activity stops. */
class StartInBackRecordCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = startInBackRecord(scope)
}
