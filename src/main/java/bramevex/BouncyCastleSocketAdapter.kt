/*
 * Applies ALPN protocol names to Bouncy Castle JSSE sockets through their BC parameters and reads
 * back the negotiated protocol. FACTORY lets a socket-adapter lookup test a socket and then create
 * this adapter for it.
 */
package bramevex

import okhttp3.internal.platform.BouncyCastlePlatform as BouncyCastleSupport
import app.tls.TlsPlatform
import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket

/** Only available if BouncyCastleJsseProvider is provided. */
class BouncyCastleSocketAdapter : SocketAdapter {
    override fun isSupportedPlatform() = BouncyCastleSupport.isSupported

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // Sockets of any other type are left unchanged without error.
        if (isSupported(sslSocket)) {
            sslSocket as BCSSLSocket
            val params = sslSocket.parameters
            params.applicationProtocols = TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            sslSocket.parameters = params
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Callers must pass a BCSSLSocket here; any other socket makes this cast throw
        // ClassCastException.
        sslSocket as BCSSLSocket

        val protocol = sslSocket.applicationProtocol
        return when (protocol) {
            // Both null and an empty string mean nothing was negotiated and map to null.
            null, "" -> null
            else -> protocol
        }
    }

    companion object {
        val FACTORY: SocketAdapterLookup.Factory = object : SocketAdapterLookup.Factory {
            // Matches only when the provider is supported and the socket is a BCSSLSocket; create
            // ignores the socket and returns a new adapter.
            override fun matches(sslSocket: SSLSocket) =
                BouncyCastleSupport.isSupported && sslSocket is BCSSLSocket

            override fun create(sslSocket: SSLSocket) = BouncyCastleSocketAdapter()
        }
    }
}
