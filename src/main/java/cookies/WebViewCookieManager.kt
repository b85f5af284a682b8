/*
 * Exposes the WebView cookie store through the java.net CookieManager API. Reads return the
 * WebView's cookie string as a single Cookie header. Writes through put are ignored, and asking
 * for the cookie store throws UnsupportedOperationException.
 */
package cookies

import java.net.CookieManager
import java.net.CookieStore
import java.net.URI
import java.util.LinkedHashMap

/**
 * Implementation of `java.net.CookieManager` that delegates to an
 * Android `android.webkit.CookieManager` instance.
 */
class WebViewCookieManager(
    private val webViewCookies: android.webkit.CookieManager,
) : CookieManager() {

    override fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): Map<String, List<String>> {
        // A null URI gives an empty map.
        val url = uri?.toString() ?: return emptyMap()

        val headers = LinkedHashMap<String, List<String>>()
        val cookies = webViewCookies.getCookie(url)
        // When the WebView has no cookies for the URL, the returned map has no Cookie entry at
        // all.
        if (cookies != null) {
            headers["Cookie"] = listOf(cookies)
        }
        return headers
    }

    override fun getCookieStore(): CookieStore {
        throw UnsupportedOperationException()
    }

    override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) {
        // Do nothing
    }
}
