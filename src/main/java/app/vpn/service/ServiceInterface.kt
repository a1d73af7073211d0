/*
 * Defines what the client and the VPN service exchange through the binder. A client registers a
 * Callback to receive state ordinals and traffic totals, and TrafficStats carries the sent and
 * received byte counts.
 */
package app.vpn.service

/** What the VPN service's binder offers its clients. */
interface ServiceInterface {
    /** The ordinal of the service's ServiceState. */
    val state: Int

    fun registerCallback(cb: Callback)

    fun unregisterCallback(cb: Callback)

    /** Stops traffic reports to cb. */
    fun stopListening(cb: Callback)

    interface Callback {
        fun stateChanged(state: Int)

        fun trafficUpdated(stats: TrafficStats)
    }
}

/** Bytes sent and received since the connection started. */
data class TrafficStats(val txTotal: Long, val rxTotal: Long)
