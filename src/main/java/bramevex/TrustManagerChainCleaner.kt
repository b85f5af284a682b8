/*
 * Turns a peer certificate chain into the platform-verified chain by calling
 * X509TrustManagerExtensions.checkServerTrusted with the hostname and a fixed "RSA" auth type. A
 * rejection surfaces as SSLPeerUnverifiedException, and two cleaners are equal when they wrap the
 * same trust manager instance.
 */
package bramevex

import android.net.http.X509TrustManagerExtensions
import okhttp3.internal.tls.CertificateChainCleaner
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

class TrustManagerChainCleaner(
    private val trustManager: X509TrustManager,
    private val trustManagerExtensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        @Suppress("UNCHECKED_CAST")
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        try {
            return trustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (ce: CertificateException) {
            // Keeps the original message and sets the CertificateException as the cause, so
            // callers can see why verification failed.
            throw SSLPeerUnverifiedException(ce.message).apply {
                initCause(ce)
            }
        }
    }

    /**
     * Only the trust manager's identity counts and the extensions object is ignored, which keeps
     * this consistent with the identity-based hashCode.
     */
    override fun equals(other: Any?) = other is TrustManagerChainCleaner && other.trustManager === trustManager

    override fun hashCode() = System.identityHashCode(trustManager)
}
