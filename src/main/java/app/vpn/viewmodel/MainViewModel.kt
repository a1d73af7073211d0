/*
 * Runs the VPN connect and disconnect flow and turns service reports into ConnectionState values
 * for the UI. connectVpn checks the network, then on an IO coroutine, under one timeout, pings
 * servers, saves a profile for the chosen server and loads the InterAd ad. It then shows the ad
 * and hands off to VpnController. disConnectVpn stops the VPN and can start a new connect. The
 * bound service reports through the ServiceCallback methods, and a stop or a lost binder tears the
 * binding down and binds again. Observers see state changes only through publishState.
 */
package app.vpn.viewmodel

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.ConnectivityManager
import android.os.RemoteException
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads.manager.AdManager
import app.ads.placement.AdPlacement
import app.tracking.AdTracker
import app.vpn.core.VpnController
import app.vpn.preference.ProfileStore
import app.vpn.service.ServiceConnection
import app.vpn.service.ServiceInterface
import app.vpn.service.TrafficStats
import app.vpn.state.ServiceState
import app.qualalin.ConnectionState
import app.qualalin.SelectedServer
import app.qualalin.ServerRepository
import app.qualalin.pingServers
import com.torneno.spring.arcticocean.applife.App
import com.torneno.spring.arcticocean.vpn.data.Config
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.sql.SQLException
import java.util.NoSuchElementException
import kotlin.random.Random

class MainViewModel : ViewModel(), ServiceConnection.ServiceCallback {

    /**
     * Written by the IO connect coroutine, the main-thread disconnect coroutine and the service
     * callbacks; observers see it only after publishState posts it.
     */
    @JvmField
    var state: ConnectionState = ConnectionState.DisConnected
    @JvmField
    var connectJob: Job? = null
    @JvmField
    var disconnectJob: Job? = null
    /**
     * Fed by postValue, so several posts made before the main thread runs collapse into the last
     * one.
     */
    @JvmField
    val stateLiveData: MutableLiveData<ConnectionState> = MutableLiveData()
    val serviceConnection: ServiceConnection = ServiceConnection()

    fun connectVpn() {
        val cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network counts as unavailable: the state becomes NoNetwork and no
        // coroutine starts.
        if (!(cm.activeNetworkInfo?.isAvailable ?: false)) {
            state = ConnectionState.NoNetwork
            publishState()
            return
        }
        AdTracker.logEvent("link_3", null)
        state = ConnectionState.Connecting
        publishState()
        connectJob = viewModelScope.launch(Dispatchers.IO) {
            // A minimum delay, the server ping and the ad load run side by side, bounded by the timeout.
            withTimeoutOrNull(14700L) {
                // The timeout block ends only when all its children finish, so Connecting stays on
                // screen for at least 1.9 s even when the ping is quicker.
                launch { delay(1900L) }
                launch {
                    val (success, server) = pingServers()
                    if (!success || server == null) {
                        state = ConnectionState.PingFailed
                        // Ends only this child; PingFailed then passes the Connecting check after
                        // the block and is what gets published.
                        return@launch
                    }
                    AdTracker.logEvent("lisnk_m", null)
                    SelectedServer.selected
                    server.ip
                    server.name
                    val config: Config = ServerRepository.getServerData().config
                    val size = config.ports.size
                    // Example: with three ports nextInt(0, 3) yields 0, 1 or 2. An empty list
                    // makes nextInt throw, so at least one port is required.
                    val portIndex = Random(System.currentTimeMillis()).nextInt(0, size)
                    val profile = Profile()
                    profile.host = server.ip
                    profile.name = server.name
                    profile.remotePort = config.ports[portIndex]
                    profile.method = config.method
                    profile.password = config.password
                    // Store the profile, then read it back; a fresh default profile replaces it if missing.
                    profile.id = 0L
                    profile.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0L
                    // The id returned by create replaces the zero and is the key read back below.
                    profile.id = PrivateDatabase.profileDao.create(profile)
                    var saved: Profile? = try {
                        PrivateDatabase.profileDao[profile.id]
                    } catch (e: SQLiteCantOpenDatabaseException) {
                        // A database that cannot open fails the connect with IOException; other
                        // SQL errors are logged and treated as a missing row.
                        throw IOException(e)
                    } catch (e: SQLException) {
                        Log.w("MainViewModel", e)
                        null
                    }
                    if (saved == null) {
                        saved = Profile()
                        saved.id = 0L
                        saved.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0L
                        saved.id = PrivateDatabase.profileDao.create(saved)
                    }
                    // The id is written before PingSuccess is set, so it is stored before
                    // VpnController.onConnected runs.
                    ProfileStore.store.putLong("profileId", saved.id)
                    state = ConnectionState.PingSuccess
                }
                launch {
                    AdManager.loadAd(AdPlacement.InterAd)
                }
            }
            // Reached whether the block finished or timed out, so the ad is requested on success,
            // failure and timeout alike.
            AdManager.showAd(AdPlacement.InterAd)
            // Example: a ping still running at 14.7 s is cancelled, state stays Connecting and is
            // turned into ConnectFailed.
            if (state == ConnectionState.Connecting) {
                state = ConnectionState.ConnectFailed
            }
            publishState()
            // Only a successful ping continues, and the 666 ms pause comes after the new state is
            // posted; Connected is set only by the service callbacks.
            if (state == ConnectionState.PingSuccess) {
                delay(666L)
                VpnController.onConnected()
            }
        }
    }

    fun disConnectVpn(reconnect: Boolean) {
        // With reconnect, Disconnecting is never posted and there is no pause. Otherwise observers
        // see it for 2.1 s before the stop. A connect still running is cancelled so it cannot start
        // the service after the stop.
        connectJob?.cancel()
        disconnectJob = viewModelScope.launch {
            state = ConnectionState.Disconnecting
            if (!reconnect) {
                publishState()
                delay(2100L)
            }
            // connectVpn runs only after stop returns.
            VpnController.stop()
            if (reconnect) {
                connectVpn()
            }
        }
    }

    /**
     * isBound makes repeated calls no-ops; the check throws IllegalStateException if a callback is
     * still attached, which is why disconnectService clears it first.
     */
    fun bindService() {
        val context: Context = App.instance
        if (!serviceConnection.isBound) {
            serviceConnection.isBound = true
            check(serviceConnection.callback == null)
            serviceConnection.callback = this
            context.bindService(
                Intent(context, ServiceConnection.serviceClass).setAction("com.github.shadowsocks.SERVICE"),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    // Tears the service connection down and binds it again.
    fun disconnectService() {
        val context: Context = App.instance
        val service = serviceConnection.service
        // Unregisters only when a callback was registered; a RemoteException is ignored because
        // the binding is being discarded.
        if (service != null && serviceConnection.callbackRegistered) {
            try {
                service.unregisterCallback(serviceConnection.serviceCallback)
            } catch (e: RemoteException) {
            }
        }
        serviceConnection.callbackRegistered = false
        if (serviceConnection.isBound) {
            try {
                // Unbinding a connection the system does not know throws IllegalArgumentException,
                // which is swallowed so teardown continues.
                context.unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
            }
        }
        serviceConnection.isBound = false
        if (serviceConnection.listenForDeath) {
            try {
                // unlinkToDeath throws NoSuchElementException when no death recipient was linked;
                // ignored for the same reason.
                serviceConnection.binder?.unlinkToDeath(serviceConnection, 0)
            } catch (e: NoSuchElementException) {
            }
        }
        serviceConnection.binder = null
        try {
            serviceConnection.service?.stopListening(serviceConnection.serviceCallback)
        } catch (e: RemoteException) {
        }
        serviceConnection.service = null
        // Clearing callback lets the check in bindService pass on the rebind below.
        serviceConnection.callback = null
        bindService()
    }

    /**
     * The parameter shadows the field, hence this.state. States other than Connected and Stopped
     * are ignored; Stopped is recorded but not posted while suppressUpdates is set.
     */
    override fun onServiceStateChanged(state: ServiceState) {
        when (state) {
            ServiceState.Connected -> {
                this.state = ConnectionState.Connected
                publishState()
                AdTracker.logEvent("linssk1_m", null)
            }
            ServiceState.Stopped -> {
                this.state = ConnectionState.DisConnected
                if (!suppressUpdates) {
                    publishState()
                }
            }
            else -> {}
        }
    }

    override fun onTrafficStats(stats: TrafficStats) {}

    override fun onServiceDataUpdate(service: ServiceInterface) {
        // An out-of-range state index counts as no state.
        val serviceState = runCatching { ServiceState.values()[service.state] }.getOrNull()
        if (serviceState == ServiceState.Connected) {
            state = ConnectionState.Connected
            publishState()
        }
    }

    override fun onServiceReady() = Unit

    /**
     * A stop and a lost binder are handled alike: full teardown, then a fresh bind.
     */
    override fun onServiceStopped() {
        disconnectService()
    }

    override fun onServiceLost() {
        disconnectService()
    }

    /**
     * postValue lets this run from the IO coroutine as well as the main thread.
     */
    fun publishState() {
        stateLiveData.postValue(state)
    }

    companion object {
        /**
         * Shared by every instance; in the shown code it only gates the Stopped post in
         * onServiceStateChanged.
         */
        var suppressUpdates: Boolean = false

        /** Written by MainActivity before each disconnect. */
        @JvmField
        var disconnectFromUser = false
    }
}
