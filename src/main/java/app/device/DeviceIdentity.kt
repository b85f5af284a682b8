package app.device

/**
 * The device id the server gave in its last X-Tordelor-Device response header; API requests send
 * it back in the same header.
 */
object DeviceIdentity {
    @JvmField
    @Volatile
    var deviceId: String? = null
}
