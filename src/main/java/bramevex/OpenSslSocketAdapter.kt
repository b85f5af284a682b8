package bramevex

import app.tls.TlsPlatform
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okio.Buffer

/**
 * Drives the `OpenSSLSocketImpl` class [sslSocketClass] of a Conscrypt build that is not on the
 * class path (such as the one Play services provides) through reflection.
 */
open class OpenSslSocketAdapter(private val sslSocketClass: Class<*>) : SocketAdapter {
    private val setUseSessionTickets: Method =
        sslSocketClass.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
    private val setHostname = sslSocketClass.getMethod("setHostname", String::class.java)
    private val getAlpnSelectedProtocol = sslSocketClass.getMethod("getAlpnSelectedProtocol")
    private val setAlpnProtocols = sslSocketClass.getMethod("setAlpnProtocols", ByteArray::class.java)

    override fun isSupportedPlatform(): Boolean = TlsPlatform.isSupported

    override fun isSupported(sslSocket: SSLSocket): Boolean = sslSocketClass.isInstance(sslSocket)

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (isSupported(sslSocket)) {
            try {
                setUseSessionTickets.invoke(sslSocket, true)
                if (hostname != null) {
                    setHostname.invoke(sslSocket, hostname)
                }
                // ALPN takes the protocol names, each prefixed with its length.
                val names = Buffer()
                for (name in TlsPlatform.alpnProtocolNames(protocols)) {
                    names.writeByte(name.length)
                    names.writeUtf8(name)
                }
                setAlpnProtocols.invoke(sslSocket, names.readByteArray())
            } catch (e: IllegalAccessException) {
                throw AssertionError(e)
            } catch (e: InvocationTargetException) {
                throw AssertionError(e)
            }
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        if (!isSupported(sslSocket)) return null
        return try {
            val alpnResult = getAlpnSelectedProtocol.invoke(sslSocket) as ByteArray?
            alpnResult?.toString(Charsets.UTF_8)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        } catch (e: InvocationTargetException) {
            // A socket whose handshake never ran reports "ssl == null": no protocol yet.
            val cause = e.cause
            if (cause is NullPointerException && cause.message == "ssl == null") null else throw AssertionError(e)
        }
    }

    companion object {
        /** Matches the sockets of the Conscrypt build Play services installs as a provider. */
        val FACTORY: SocketAdapterLookup.Factory = PackagePrefixSocketAdapterFactory()
    }
}
