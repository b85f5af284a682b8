/*
 * Connects OkHttp's cookie handling to the WebView cookie store. It also mirrors each saved cookie
 * into a repository that holds the full Set-Cookie text, keyed by domain plus path and name. The
 * WebView returns only name=value pairs, so clearAllCookiesExcept uses that mirror to restore
 * cookies with their original attributes. Clearing runs the WebView removal through a looper and
 * suspends until the callback resumes the coroutine.
 */
package cookies

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.CookieHandler
import kotlin.coroutines.suspendCoroutine
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Implementation of `CookieJar` used to persist cookies via an
 * Android `android.webkit.CookieManager` instance.
 */
object CookieJarAdapter : CookieJar {

    /**
     * Looks up the WebView singleton again on every access.
     */
    val webViewCookieManager: CookieManager
        get() = CookieManager.getInstance()

    val repository = CookieItemRepository(GlobalPreferencesProvider)

    init {
        // Runs on first access to this object and makes the WebView store the default
        // CookieHandler for java.net code.
        CookieHandler.setDefault(WebViewCookieManager(webViewCookieManager))
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        webViewCookieManager.getCookie(url.toString())?.let { cookieHeader ->
            val cookies = mutableListOf<Cookie>()
            // The WebView gives a single header string such as a=1; b=2. Each piece is parsed
            // separately, and a piece Cookie.parse rejects is dropped.
            cookieHeader.split(";").forEach { cookieString ->
                Cookie.parse(url, cookieString)?.let {
                    cookies += it
                }
            }

            cookies
        } ?: emptyList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Writes to both the WebView store and the repository, then flushes so the WebView store
        // is persisted.
        storeCookies(url, cookies)
        webViewCookieManager.flush()
    }

    private suspend fun clearAllCookies() {
        // Resumes only when ClearAllCookiesCallback fires, and that callback also empties and
        // saves the repository.
        suspendCoroutine<Unit> { continuation ->
            runOnMainThread {
                webViewCookieManager.removeAllCookies(ClearAllCookiesCallback(continuation))
            }
        }
    }

    /**
     * Clears every cookie of the WebView store, then runs onComplete; the caller's coroutine waits
     * for the clear.
     */
    suspend fun removeAllCookies(onComplete: (() -> Unit)?) {
        clearAllCookies()
        onComplete?.invoke()
    }

    /**
     * Returns at once. The clear and onComplete run later inside a GlobalScope coroutine.
     */
    fun clearAll(onComplete: (() -> Unit)?) {
        GlobalScope.launch {
            clearAllCookies()
            onComplete?.invoke()
        }
    }

    @Synchronized
    fun clearSession(onComplete: (() -> Unit)?) {
        GlobalScope.launch {
            // Removes only the WebView's session cookies and leaves the repository untouched.
            suspendCoroutine<Unit> { continuation ->
                runOnMainThread {
                    webViewCookieManager.removeSessionCookies(RemoveSessionCookiesCallback(continuation))
                }
            }
            onComplete?.invoke()
        }
    }

    @Synchronized
    fun clearAllCookiesExcept(
        urls: Collection<HttpUrl>,
        predicate: (HttpUrl, Cookie) -> Boolean,
        onComplete: (() -> Unit)?,
    ) {
        // Takes the snapshot before the coroutine starts and before anything is cleared, keeping
        // only the cookies the predicate accepts.
        val previousCookies = cookiesFor(urls)
            .map { (url, cookies) ->
                url to cookies.filter { predicate(url, it) }
            }

        GlobalScope.launch {
            // Clearing also empties the repository, so storeCookies rebuilds it from the snapshot.
            clearAllCookies()
            previousCookies.forEach { (url, cookies) ->
                storeCookies(url, cookies)
            }

            webViewCookieManager.flush()
            onComplete?.invoke()
        }
    }

    /**
     * For each URL, reads cookie names from the WebView and re-parses the full header stored under
     * the matching repository key. A cookie with no repository item is left out.
     */
    private fun cookiesFor(urls: Collection<HttpUrl>): Map<HttpUrl, Collection<Cookie>> = urls
        .associateWith { loadForRequest(it) }
        .mapValues { (url, cookies) ->
            cookies.mapNotNull { cookie ->
                val item = synchronized(repository) {
                    val data = repository.repository
                    synchronized(data.items) {
                        data.findCookie(data.items, url, cookie.name)
                    }
                }
                if (item != null) {
                    Cookie.parse(url, item.setCookieHeader)
                } else {
                    null
                }
            }
        }

    @Synchronized
    private fun storeCookies(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookie ->
            webViewCookieManager.setCookie(url.toString(), cookie.toString())
            repository.add(
                CookieItem(
                    "${cookie.domain}${cookie.path}",
                    cookie.name,
                    cookie.toString(),
                )
            )
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // Posts to the calling thread's looper when it has one, and to the main looper otherwise.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        Handler(looper).post {
            action()
        }
    }
}
