/*
 * Supplies OkHttp's Platform hooks for Android. Protocol negotiation is delegated to socket
 * adapters, certificate chain cleaning to the platform trust-manager extensions, and cleartext
 * checks to NetworkSecurityPolicy. The adapter list is fixed at construction, and each socket is
 * handled by the first adapter that reports it supports that socket.
 */
package app.tls

import bramevex.AndroidSocketAdapter
import bramevex.BouncyCastleSocketAdapter
import bramevex.ConscryptSocketAdapter
import bramevex.SocketAdapterLookup as DeferredSocketAdapter
import bramevex.OpenSslSocketAdapter as ProviderSocketAdapter
import bramevex.SocketAdapter
import bramevex.TrustManagerChainCleaner
import android.annotation.SuppressLint
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import okhttp3.internal.tls.BasicCertificateChainCleaner as BasicChainCleaner
import okhttp3.internal.tls.CertificateChainCleaner as ChainCleaner
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import java.util.ArrayList
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidPlatform : Platform() {

    private val adapters: ArrayList<SocketAdapter>

    init {
        // Order sets priority. The built-in Android adapter is added only on a Dalvik VM at SDK 29
        // or later, and it comes before the deferred provider lookups.
        val potentiallyMatchingProviders = listOfNotNull<SocketAdapter>(
            if ("Dalvik" == System.getProperty("java.vm.name") && Build.VERSION.SDK_INT >= 29) AndroidSocketAdapter() else null,
            DeferredSocketAdapter(ProviderSocketAdapter.FACTORY),
            DeferredSocketAdapter(ConscryptSocketAdapter.FACTORY),
            DeferredSocketAdapter(BouncyCastleSocketAdapter.FACTORY)
        )

        // Adapters whose isSupportedPlatform is false are dropped once here, so later calls only
        // scan supported ones.
        adapters = ArrayList<SocketAdapter>().apply {
            potentiallyMatchingProviders.forEach { provider ->
                if (provider.isSupportedPlatform()) {
                    add(provider)
                }
            }
        }
    }

    /** Uses the trust manager's platform extensions when available, else a basic chain cleaner. */
    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): ChainCleaner {
        // X509TrustManagerExtensions throws IllegalArgumentException for trust manager types it
        // does not support. That case falls back to a basic cleaner built from the trust root
        // index.
        val extensions = try {
            X509TrustManagerExtensions(trustManager)
        } catch (e: IllegalArgumentException) {
            null
        }

        return if (extensions != null) {
            TrustManagerChainCleaner(trustManager, extensions)
        } else {
            BasicChainCleaner(buildTrustRootIndex(trustManager))
        }
    }

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        // When no adapter supports the socket, no extensions are configured.
        adapters.find { it.isSupported(socket) }?.let { provider ->
            provider.setProtocols(socket, hostname, protocols)
        }
    }

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        adapters.find { it.isSupported(socket) }?.let { provider ->
            return provider.getSelectedProtocol(socket)
        }
        return null
    }

    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {
        /**
         * Evaluated once when the companion is initialized. It is true only on Android at API 29
         * (Q) or later.
         */
        val isAndroid29OrLater = Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
