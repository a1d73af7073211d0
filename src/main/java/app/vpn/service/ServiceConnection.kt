/*
 * When the service connects, the binder is cast to ServiceInterface, linked for death notice, and
 * given serviceCallback, and then callback hears onServiceDataUpdate and onServiceReady.
 * serviceCallback turns state ordinals into ServiceState and passes traffic totals on. The flags
 * record which of these setup steps have run.
 */
package app.vpn.service

import android.content.ComponentName
import android.os.IBinder
import app.vpn.state.ServiceState
import com.github.shadowsocks.bg.VpnService

/**
 * The client side of the VPN service binding: it registers serviceCallback with the bound
 * service and hands the service's reports on to callback.
 */
class ServiceConnection : android.content.ServiceConnection, IBinder.DeathRecipient {

    interface ServiceCallback {
        fun onServiceStateChanged(state: ServiceState)
        fun onTrafficStats(stats: TrafficStats)
        fun onServiceDataUpdate(service: ServiceInterface)
        fun onServiceReady()
        fun onServiceStopped()
        fun onServiceLost()
    }

    var isBound = false
    var callback: ServiceCallback? = null
    var service: ServiceInterface? = null
    var binder: IBinder? = null
    var callbackRegistered = false
    var listenForDeath = false

    val serviceCallback = object : ServiceInterface.Callback {
        override fun stateChanged(state: Int) {
            // The int indexes ServiceState.values(); a value outside 0..4 throws
            // ArrayIndexOutOfBoundsException.
            callback?.onServiceStateChanged(ServiceState.values()[state])
        }

        override fun trafficUpdated(stats: TrafficStats) {
            callback?.onTrafficStats(stats)
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A host that binds nothing hands in no binder.
        val service = binder as? ServiceInterface ?: return
        this.binder = binder
        // Death is linked before the callback is registered, so a host that dies after
        // registration is still reported through binderDied.
        binder.linkToDeath(this, 0)
        listenForDeath = true
        this.service = service
        service.registerCallback(serviceCallback)
        callbackRegistered = true
        // Only a callback set before the connection completes hears these two calls.
        callback?.onServiceDataUpdate(service)
        callback?.onServiceReady()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        callback?.onServiceStopped()
    }

    override fun binderDied() {
        callback?.onServiceLost()
    }

    companion object {
        val serviceClass: Class<*> = VpnService::class.java
    }
}
