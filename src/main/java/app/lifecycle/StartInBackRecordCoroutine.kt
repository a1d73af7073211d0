package app.lifecycle

import androidx.appcompat.widget.o_2
import app.traffic.TrafficRecorder
import app.vpn.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import app.coroutines.delay

suspend fun startInBackRecord(scope: CoroutineScope) {
    // 1000 * 60 * 10 ms is ten minutes before recording stops.
    delay(1000 * 60 * 10)
    MainViewModel.suppressUpdates = true
    TrafficRecorder.getInstance().stop()
    o_2.i(scope)
}
