package session

/*
 * The composition root's names for the stored login tokens, the login-result store and the
 * sign-out of every signed-in authority.
 */
typealias SessionManager = biometric.LoginTokenHandler
typealias SessionSupport = biometric.LoginResultDataPersistor
typealias SignOutAction = biometric.SignOutCoroutine2
typealias SignOutState = biometric.LogoutClient

/** Whether the login results are stored: the store is set up. */
var SessionSupport.enabled: Boolean
    get() = initialized
    set(value) {
        initialized = value
    }

var SessionSupport.globalPreferencesProvider: () -> android.content.SharedPreferences
    get() = getGlobalPreferences
    set(value) {
        getGlobalPreferences = value
    }

var SessionSupport.appLockProvider: () -> app.lock.AppLockRepository
    get() = getAppLockRepository
    set(value) {
        getAppLockRepository = value
    }

/** Signs out of every listed authority in the caller's scope; the result is the URL to load after. */
fun SignOutAction(
    authorities: List<*>,
    state: SignOutState,
    returnUrls: Map<String, String>,
    continuation: Any?,
): suspend kotlinx.coroutines.CoroutineScope.() -> app.renvitro.RenviTro? =
    { biometric.SignOutCoroutine2(authorities.map { it.toString() }, state, returnUrls.toMutableMap())(this) }
