package app.tls

import okhttp3.Protocol
import okhttp3.internal.platform.Platform

/** What the socket adapters ask of OkHttp's platform. */
object TlsPlatform {
    /** True on Android (a Dalvik VM). */
    val isSupported: Boolean
        get() = Platform.isAndroid

    /** The ALPN names of [protocols], without HTTP/1.0, which ALPN does not name. */
    fun alpnProtocolNames(protocols: List<Protocol>): List<String> = Platform.alpnProtocolNames(protocols)
}
