/*
 * Sets ALPN protocol names and enables session tickets on Conscrypt sockets through the Conscrypt
 * API, and reads back the negotiated protocol. FACTORY lets a socket-adapter lookup test a socket
 * and then create this adapter for it.
 */
package bramevex

import okhttp3.internal.platform.ConscryptPlatform as ConscryptSupport
import app.tls.TlsPlatform
import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

/** Only available if Conscrypt is supported on the platform. */
class ConscryptSocketAdapter : SocketAdapter {
    override fun isSupportedPlatform() = ConscryptSupport.isSupported

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // Sockets that are not Conscrypt ones are left untouched without error.
        if (isSupported(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            Conscrypt.setApplicationProtocols(
                sslSocket,
                TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            )
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Returns null for sockets that are not Conscrypt ones rather than failing.
        return if (isSupported(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }
    }

    companion object {
        val FACTORY: SocketAdapterLookup.Factory = object : SocketAdapterLookup.Factory {
            // Matches only when Conscrypt is supported and the socket is a Conscrypt one; create
            // ignores the socket and returns a new adapter.
            override fun matches(sslSocket: SSLSocket) =
                ConscryptSupport.isSupported && Conscrypt.isConscrypt(sslSocket)

            override fun create(sslSocket: SSLSocket) = ConscryptSocketAdapter()
        }
    }
}
