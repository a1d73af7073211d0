/*
 * Data shapes for the server list: ServerData pairs the Server entries with one Config of ports,
 * method and password. @Keep stops shrinking from renaming the fields, whose names must match the
 * JSON keys.
 */
package com.torneno.spring.arcticocean.vpn.data

import androidx.annotation.Keep
import com.oceannningt.vpn.app.sss.R

/** Every parameter has a default, so Gson keeps these values for absent keys. */
@Keep
data class Server(
    val name: String = "",
    val ip: String = "",
    val weight: Int = 1,
    val icon: Int = R.drawable.ic_server
)

/** Shared by every server. */
@Keep
data class Config(
    val ports: List<Int> = emptyList(),
    val method: String = "",
    val password: String = ""
)

@Keep
data class ServerData(
    val servers: List<Server> = emptyList(),
    val config: Config = Config()
)
