package core

import app.auth.HttpClientFactory
import monitoring.MonitorProvider
import okhttp3.OkHttpClient

/**
 * Process-wide services that the graph sets up once: the monitor, the session and sign-in
 * callbacks, and the HTTP client the app's requests share.
 */
object CoreServices {
    @JvmField
    var monitorProvider: MonitorProvider? = null

    @JvmField
    val callbacks = Callbacks()

    @JvmStatic
    fun getClient(): OkHttpClient = HttpClientFactory.httpClient ?: OkHttpClient()

    class Callbacks {
        var sessionExpiredHandler: (() -> Unit)? = null
        var loginRequiredHandler: (() -> Unit)? = null
        var authenticationHandlers: AuthenticationCallbacks? = null
        var signOutHandler: (() -> Unit)? = null
    }
}
