package biometric

import android.content.SharedPreferences
import androidx.core.content.edit
import app.api.sequencer.ActionType.LOGIN
import app.api.sequencer.ActionType.LOGOUT
import app.api.sequencer.LoginApiResponse
import app.lock.AppLockRepository
import app.util.toObjectNode as fromMapToObjectNode
import cookies.clearCookiesForLastUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Singleton that persists data from login API responses per authority: the logout token, the app lock timeout,
 * the user attributes and the refresh user API URL.
 */
object LoginResultDataPersistor : LoginConstants {

    /**
     * These three must be assigned and initialized set to true before saveLoginResponse is called.
     * Reading an unassigned lateinit throws.
     */
    lateinit var getGlobalPreferences: () -> SharedPreferences
    lateinit var getAppLockRepository: () -> AppLockRepository
    lateinit var coroutineScope: CoroutineScope
    var initialized = false

    /**
     * Takes the login API response from the server and stores or removes its data for the response's authority.
     *
     * @param onComplete Called once done; if the response asks for session data to be cleared, it is called after
     * the cookies were cleared in [coroutineScope].
     */
    fun saveLoginResponse(loginApiResponse: LoginApiResponse, onComplete: () -> Unit) {
        if (!initialized) {
            throw Exception("Call init() first to initialize this object with dependencies")
        }

        // A response without an authority stores and removes nothing. Only the session clearing
        // and onComplete still run.
        loginApiResponse.authority?.let { authority ->
            when (loginApiResponse.actionType) {
                LOGIN -> {
                    getGlobalPreferences().edit {
                        putString(logoutTokenKey(authority), loginApiResponse.logoutApiUrl)
                    }
                }
                LOGOUT -> {
                    getGlobalPreferences().edit {
                        remove(logoutTokenKey(authority))
                    }
                }
            }
        }
        loginApiResponse.authority?.let { authority ->
            getAppLockRepository().run {
                val timeout = loginApiResponse.appLockTimeoutSeconds
                // A null, zero or negative timeout stores nothing and calls setAuthority instead.
                // For example, 300 stores 300 for that authority.
                if (timeout != null && timeout > 0) {
                    putLong(authority, timeout)
                } else {
                    setAuthority(authority)
                }
            }
        }
        loginApiResponse.authority?.let { authority ->
            getGlobalPreferences().edit {
                loginApiResponse.userAttributes.let { attributes ->
                    if (loginApiResponse.actionType == LOGIN) {
                        putString(userAttributesKey(authority), attributes.fromMapToObjectNode().toString())
                    } else {
                        remove(userAttributesKey(authority))
                    }
                }
            }
        }
        loginApiResponse.authority?.let { authority ->
            val refreshUserApiUrl = loginApiResponse.refreshUserStateApiUrl
            getGlobalPreferences().edit {
                // A LOGIN that has no refresh URL still removes an earlier one, so a stale URL
                // never outlives a new login.
                if (loginApiResponse.actionType == LOGIN && refreshUserApiUrl != null) {
                    putString(refreshUserApiUrlKey(authority), refreshUserApiUrl)
                } else {
                    remove(refreshUserApiUrlKey(authority))
                }
            }
        }
        // Cookies are cleared asynchronously here, so onComplete may run after this method
        // returns. The preference edits above are made first.
        if (loginApiResponse.loginOptions.contains("clearSessionData")) {
            coroutineScope.async {
                clearCookiesForLastUrl()
                onComplete()
            }
        } else {
            onComplete()
        }
    }

    /**
     * The key embeds the authority. For example, "abc" gives "logout-token-abc", and null gives
     * "logout-token-null".
     */
    private fun logoutTokenKey(authority: String?) =
        String.format("logout-token-%s", authority)

    fun refreshUserApiUrlKey(authority: String) =
        String.format("refresh-user-api-url-%s", authority)

    fun userAttributesKey(authority: String) =
        String.format("user-attributes-%s", authority)
}
