/*
 * Holds the server list and the current choice. ServerRepository parses servers.json from assets
 * with Gson on every getServerData call. SelectedServer keeps the chosen server, which starts as
 * the default "Auto" entry. ConnectionState lists the states the connect flow reports.
 */
package app.qualalin

import com.google.gson.Gson
import com.oceannningt.vpn.app.sss.R
import com.torneno.spring.arcticocean.applife.App
import com.torneno.spring.arcticocean.vpn.data.Server
import com.torneno.spring.arcticocean.vpn.data.ServerData

/** In the order of the ordinals MainActivity switches on. */
enum class ConnectionState {
    Connecting, Connected, Disconnecting, DisConnected, PingSuccess, ConnectFailed, PingFailed, NoNetwork
}

object SelectedServer {
    /** Set by ServersActivity, read by MainActivity and the connect job. */
    @JvmField
    var selected: Server = ServerRepository.defaultServer
}

object ServerRepository {
    /** The automatic choice: the connect job pings every server and picks among those that answer. */
    val defaultServer = Server(name = "Auto", icon = R.drawable.ic_auto)

    /** The servers and their shared config, from the data file shipped in assets. */
    fun getServerData(): ServerData =
        App.instance.assets.open("servers.json").reader().use { Gson().fromJson(it, ServerData::class.java) }
}
