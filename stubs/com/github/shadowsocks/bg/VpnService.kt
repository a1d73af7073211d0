/*
 * Stand-in for the Shadowsocks core library's VPN service (not served by any registry, and the
 * tunnel itself needs a device): it keeps the state machine and the client callbacks only.
 * A start reads the profile stored under "profileId" and goes Connecting -> Connected; the
 * close broadcast goes Stopping -> Stopped. No traffic is carried.
 */
package com.github.shadowsocks.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import app.vpn.preference.ProfileStore
import app.vpn.service.ServiceInterface
import app.vpn.state.ServiceState
import com.github.shadowsocks.database.PrivateDatabase

class VpnService : Service() {

    private var state = ServiceState.Idle
    private val callbacks = mutableListOf<ServiceInterface.Callback>()

    private val binder = object : Binder(), ServiceInterface {
        override val state: Int get() = this@VpnService.state.ordinal
        override fun registerCallback(cb: ServiceInterface.Callback) { callbacks += cb }
        override fun unregisterCallback(cb: ServiceInterface.Callback) { callbacks -= cb }
        override fun stopListening(cb: ServiceInterface.Callback) = Unit
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (state == ServiceState.Stopped || state == ServiceState.Idle) return
            changeState(ServiceState.Stopping)
            changeState(ServiceState.Stopped)
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(closeReceiver, IntentFilter(ACTION_CLOSE), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The library service connects in a background job after onStartCommand returns; this stub
        // reaches Connected or Stopped before it returns.
        changeState(ServiceState.Connecting)
        val profile = PrivateDatabase.profileDao[ProfileStore.store.getLong("profileId")]
        changeState(if (profile == null) ServiceState.Stopped else ServiceState.Connected)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    private fun changeState(newState: ServiceState) {
        state = newState
        callbacks.toList().forEach { it.stateChanged(newState.ordinal) }
    }

    companion object {
        const val ACTION_CLOSE = "com.github.shadowsocks.CLOSE"
    }
}
