/*
 * Signs out of each URL concurrently, then picks a return URL from the shared map and wraps it,
 * with RenviTroCreator's app and base URL suppliers, in a RenviTroImpl.
 */
package biometric

import app.audit.AppSettings
import app.renvitro.RenviTro
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import cookies.clearCookiesForLastUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SignOutCoroutine2(
    private val urls: List<String>,
    private val logoutClient: LogoutClient,
    private val returnUrlMap: MutableMap<String, String>,
) {

    suspend operator fun invoke(scope: CoroutineScope): RenviTro? {
        val deferred = urls.map { url ->
            scope.async { logoutClient.signOutAuthority(url, returnUrlMap) }
        }
        // Every logout must finish before the shared map is read below.
        deferred.awaitAll()

        // Scans URLs last to first: for [a, b] with entries for both, b's return URL wins.
        val returnUrl = urls.reversed().firstNotNullOfOrNull { returnUrlMap[it] }

        if (returnUrl == null) {
            // No return URL was found: clear cookies before falling back to the default URL.
            clearCookiesForLastUrl()
        }

        val finalUrl = returnUrl ?: AppSettings.rootServer

        val (appUrlSupplier, baseUrlSupplier) = run {
            val appUrl = RenviTroCreator.getAppUrl
            val baseUrl = RenviTroCreator.getBaseUrl
            if (appUrl == null || baseUrl == null) throw Exception("RenviTroCreator.init() must be called before calling create()")
            Pair(appUrl, baseUrl)
        }
        // Returns null only when no return URL was found and the root server setting is also null.
        return finalUrl?.let { RenviTroImpl(it, appUrlSupplier, baseUrlSupplier, RenviTroCreator.getApplicationId!!) }
    }
}
