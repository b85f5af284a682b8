/*
 * Sets ALPN protocol names and enables session tickets on platform TLS sockets through
 * android.net.ssl.SSLSockets and SSLParameters, then reads back the negotiated protocol. It
 * reports platform support only when TlsPlatform does and the device runs API 29 or later.
 */
package bramevex

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import app.tls.TlsPlatform
import okhttp3.Protocol
import java.io.IOException
import javax.net.ssl.SSLSocket

@SuppressLint("NewApi") // We always check the platform version
class AndroidSocketAdapter : SocketAdapter {
    override fun isSupportedPlatform() = TlsPlatform.isSupported && Build.VERSION.SDK_INT >= 29

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    @SuppressLint("NewApi") // Platform is checked on invocation
    @Throws(IOException::class)
    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            val params = sslSocket.sslParameters
            // The parameters are read, changed and written back, because the socket applies a new
            // SSLParameters only when it is set.
            params.applicationProtocols = TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            sslSocket.sslParameters = params
        } catch (iae: IllegalArgumentException) {
            // Rethrown as IOException so callers that handle IOException see the platform
            // rejection with its cause kept.
            throw IOException("Android internal error", iae)
        }
    }

    @SuppressLint("NewApi")
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val protocol = sslSocket.applicationProtocol
        return when (protocol) {
            // Both null and an empty string mean no protocol was negotiated and map to null.
            null, "" -> null
            else -> protocol
        }
    }
}
