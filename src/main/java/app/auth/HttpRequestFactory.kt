package app.auth

import app.audit.AppSettings
import app.device.DeviceIdentity
import app.renvitro.RenviTroCreator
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

    @JvmField
    var client: OkHttpClient = OkHttpClient.Builder().build()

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
}
