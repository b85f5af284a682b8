package cookies

import app.audit.AppSettings
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Removes the session cookies, then clears all cookies except the ones
 * stored for the host of the last used URL.
 */
suspend fun clearCookiesForLastUrl() {
    val url = try {
        val lastUsedUrl = AppSettings.getLastUsedUrl()
        lastUsedUrl.toHttpUrl()
            .let {
                // Keeps only scheme and host, so path and query are dropped and cookies are looked
                // up from the host root.
                HttpUrl.Builder()
                    .scheme(it.scheme)
                    .host(it.host)
                    .build()
            }
    } catch (t: Throwable) {
        // A missing or malformed stored URL means nothing is cleared.
        null
    }

    if (url != null) {
        suspendCoroutine<Unit> { continuation ->
            CookieJarAdapter.clearSession {
                synchronized(CookieJarAdapter) {
                    CookieJarAdapter.clearAllCookiesExcept(hashSetOf(url), AcceptAllPredicate) {
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }
}
