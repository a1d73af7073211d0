/*
 * Starts the VPN service with startService on ServiceConnection.serviceClass. It stops the service
 * with a broadcast of VpnService.ACTION_CLOSE limited to this app's package, so no other app
 * receives that broadcast.
 */
package app.vpn.core

import android.content.Intent
import app.vpn.service.ServiceConnection
import com.github.shadowsocks.bg.VpnService
import com.torneno.spring.arcticocean.applife.App

/** Starts and stops the VPN service; its state comes back through ServiceConnection. */
object VpnController {

    /** Starts the service on the profile stored under "profileId". */
    fun onConnected() {
        App.instance.startService(Intent(App.instance, ServiceConnection.serviceClass))
    }

    fun stop() {
        App.instance.sendBroadcast(Intent(VpnService.ACTION_CLOSE).setPackage(App.instance.packageName))
    }
}
