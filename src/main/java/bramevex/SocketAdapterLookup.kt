package bramevex

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * A [SocketAdapter] whose real adapter is made by [factory] for the first socket the factory
 * matches, and kept for every later socket.
 */
class SocketAdapterLookup(private val factory: Factory) : SocketAdapter {
    private var delegate: SocketAdapter? = null

    /** Always true: whether the provider is present shows only once a socket of it is seen. */
    override fun isSupportedPlatform(): Boolean = true

    override fun isSupported(sslSocket: SSLSocket): Boolean = factory.matches(sslSocket)

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        getDelegate(sslSocket)?.setProtocols(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

    @Synchronized
    private fun getDelegate(sslSocket: SSLSocket): SocketAdapter? {
        if (delegate == null && factory.matches(sslSocket)) {
            delegate = factory.create(sslSocket)
        }
        return delegate
    }

    interface Factory {
        fun matches(sslSocket: SSLSocket): Boolean

        fun create(sslSocket: SSLSocket): SocketAdapter
    }
}
