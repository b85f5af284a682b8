package app.auth

import app.audit.AppSettings
import app.device.DeviceIdentity
import android.content.Context
import app.renvitro.RenviTroCreator
import cookies.CookieJarAdapter
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * The app's HTTP client for its own requests (API, menus, logout), and the headers every such
 * request carries.
 */
object HttpRequestFactory {

    /**
     * The HTTP cache shared with the image client; HttpClientFactory replaces it when it is
     * missing or closed.
     */
    @JvmField
    var cache: Cache? = null

    /**
     * Serves pages from the cache and refreshes them, and follows redirects by hand; the app sets
     * its listener and callbacks.
     */
    @JvmField
    val pageCacheInterceptor = PageCacheInterceptor()

    @JvmField
    var client: OkHttpClient = newClient(null)

    /**
     * The WebView-backed cookie store the client sends and keeps the site's cookies in.
     */
    @JvmStatic
    val cookieManager: CookieJarAdapter?
        get() = client.cookieJar as? CookieJarAdapter

    /**
     * A client with the app's settings: the shared HTTP cache (when there is one), the WebView's
     * cookies, the page cache interceptor and the timeouts of the image client.
     */
    private fun newClient(cache: Cache?): OkHttpClient = OkHttpClient.Builder()
        .cache(cache)
        .cookieJar(CookieJarAdapter)
        .addInterceptor(pageCacheInterceptor)
        // Answers HTTP Basic and Digest challenges with the credentials the user gave.
        .authenticator(CredentialAuthenticator())
        // PageCacheInterceptor follows Location headers itself, reporting its own codes.
        .followRedirects(false)
        .connectTimeout(45L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .build()

    /**
     * Empties the cookie store kept beside the WebView's (the Set-Cookie headers saved in the
     * global preferences), then runs onComplete.
     */
    @JvmStatic
    fun clearCookieStore(context: Context, onComplete: (() -> Unit)?) {
        val store = CookieJarAdapter.repository
        synchronized(store) {
            store.repository.items.clear()
            store.save()
        }
        onComplete?.invoke()
    }

    @JvmStatic
    fun client(): OkHttpClient = client

    @JvmStatic
    fun getClient(): OkHttpClient = client

    /**
     * Adds the app's headers to a request: the site base URL, the device id the server gave,
     * the app's user agent and the navigation version.
     */
    @JvmStatic
    fun prepare(builder: Request.Builder): Request.Builder {
        val baseUrl = RenviTroCreator.getBaseUrl?.invoke()
        if (baseUrl != null) {
            builder.header("X-Tordelor-BaseURL", baseUrl)
        }
        val device = DeviceIdentity.deviceId
        if (device != null) {
            builder.header("X-Tordelor-Device", device)
        }
        builder.header("User-Agent", AppSettings.getUserAgent())
        builder.header("X-Tordelor-Navigation-Version", "3")
        return builder
    }

    /**
     * A GET request for url with the app's headers, or null when url is no valid HTTP URL.
     */
    @JvmStatic
    fun newRequestBuilder(url: String): Request.Builder? {
        return try {
            prepare(Request.Builder().url(url))
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Invalid request URL: %s", url)
            null
        }
    }

    @JvmStatic
    fun requestBuilder(url: String): Request.Builder? = newRequestBuilder(url)

    /**
     * Builds the client again when the site's deploy changed: the responses cached for the old
     * deploy are dropped, and the new client keeps the old one's settings and shares the HTTP cache
     * in context's cache folder. onReady, when given, runs afterwards.
     */
    @JvmStatic
    @Synchronized
    fun reload(context: Context, onReady: (() -> Unit)?) {
        var shared = cache
        if (shared == null || shared.isClosed) {
            // The same 16 MiB cache HttpClientFactory opens for the image client.
            shared = Cache(context.cacheDir, 16777216L)
            cache = shared
        }
        try {
            shared.evictAll()
        } catch (e: IOException) {
            Timber.w(e, "Could not clear the HTTP cache")
        }
        client = client.newBuilder().cache(shared).build()
        onReady?.invoke()
    }

    /**
     * Lets go of the client when the app ends: the HTTP cache is closed (HttpClientFactory and
     * reload open a new one when needed) and a plain client takes the old one's place. onReady,
     * when given, runs afterwards.
     */
    @JvmStatic
    @Synchronized
    fun reset(context: Context, onReady: (() -> Unit)?) {
        try {
            cache?.close()
        } catch (e: IOException) {
            Timber.w(e, "Could not close the HTTP cache")
        }
        cache = null
        client = newClient(null)
        onReady?.invoke()
    }
}
