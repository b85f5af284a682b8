package bramevex

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * Sets up TLS extensions (session tickets, SNI, ALPN) on the sockets of one TLS provider, for
 * [app.tls.AndroidPlatform].
 */
interface SocketAdapter {
    /** Whether the provider this adapter drives is present on this platform. */
    fun isSupportedPlatform(): Boolean

    /** Whether [sslSocket] belongs to the provider this adapter drives. */
    fun isSupported(sslSocket: SSLSocket): Boolean

    fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

    /** The protocol ALPN negotiated on [sslSocket], or null. */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
}
