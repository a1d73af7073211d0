package app.vpn.state

/** The VPN service's states; the service reports them by ordinal. */
enum class ServiceState { Idle, Connecting, Connected, Stopping, Stopped }
