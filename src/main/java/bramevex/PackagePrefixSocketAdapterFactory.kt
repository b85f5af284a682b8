package bramevex

import javax.net.ssl.SSLSocket

/**
 * Matches SSL sockets whose class name starts with [packagePrefix] and creates an [OpenSslSocketAdapter]
 * for the first `OpenSSLSocketImpl` class in the socket's class hierarchy.
 */
class PackagePrefixSocketAdapterFactory: SocketAdapterLookup.Factory {
    private val packagePrefix = "com.google.android.gms.org.conscrypt"

    override fun matches(sslSocket: SSLSocket): Boolean {
        // The trailing dot stops a longer package name with the same prefix from matching.
        return sslSocket.javaClass.name.startsWith("$packagePrefix.")
    }

    override fun create(sslSocket: SSLSocket): SocketAdapter {
        var possibleClass: Class<*>? = sslSocket.javaClass
        var adapterClass: Class<*>? = null
        // Walks up the superclasses, since the socket may be a subclass of OpenSSLSocketImpl.
        while (possibleClass != null) {
            if (possibleClass.simpleName == "OpenSSLSocketImpl") {
                adapterClass = possibleClass
                break
            }
            possibleClass = possibleClass.superclass
        }
        if (adapterClass == null) {
            // Reached only when no class in the hierarchy has that simple name.
            throw AssertionError("No OpenSSLSocketImpl superclass of socket of type ${sslSocket.javaClass}")
        } else {
            return OpenSslSocketAdapter(adapterClass)
        }
    }
}
