/*
 * Wipes stored app state. Global, app and per-site shared preferences are cleared, then both
 * cookie stores are emptied and the secondary viewer is reset. Site ids are the keys of a JSON
 * object read from AppSettings.deviceSize or, if that is unset, from the stored SiteIdsList
 * preference. One CompletionCallback, built with ClearAppConfigAction, is handed to both
 * cookie-clearing calls.
 */
package app.entrypoint

import android.content.Context
import android.content.SharedPreferences
import app.audit.AppSettings
import app.audit.CompletionCallback
import app.auth.HttpRequestFactory
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ResetAppStateAction(
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<Unit> {
    override fun invoke() {
        val impl = dependencies
        val appContext: Context = impl.context
        val clearConfigAction = ClearAppConfigAction(impl)

        AppSettings.getGlobalPreferences().edit().clear().apply()
        // App preferences may be absent, so they are cleared only when present.
        if (AppSettings.getAppPreferences() != null) {
            AppSettings.getAppPreferences().edit().clear().apply()
        }

        // clear site-specific app references
        val siteIdSet = HashSet<String>()
        if (AppSettings.deviceSize == null) {
            AppSettings.deviceSize = AppSettings.loadAppPreference("SiteIdsList", null)
        }
        var siteIds: JSONObject? = null
        try {
            if (AppSettings.deviceSize != null) {
                siteIds = JSONObject(AppSettings.deviceSize)
            }
        } catch (e: Exception) {
            Log2.error("getSiteListAsJSON Exception: $e")
            siteIds = JSONObject()
        }
        if (siteIds != null) {
            val siteKeyIterator = siteIds.keys()
            while (siteKeyIterator.hasNext()) {
                siteIdSet.add(siteKeyIterator.next())
            }
        }
        for (str in siteIdSet) {
            val sharedPreferences: SharedPreferences? = AppSettings.getSitePreferences(str)
            if (sharedPreferences != null) {
                sharedPreferences.edit().clear().apply()
            }
        }
        // the callback completes once both cookie stores have been cleared
        val num = 2
        val callback: CompletionCallback = CompletionCallback(AtomicInteger(num), clearConfigAction)
        val client = HttpRequestFactory.client

        Log2.info("clearing all cookies - RESET")

        // The removal runs in a GlobalScope coroutine, so the lock covers only launching it, not
        // the removal itself; with no cookie manager this step is skipped.
        HttpRequestFactory.cookieManager?.let {
            synchronized(it) {
                GlobalScope.launch {
                    it.removeAllCookies(callback)
                }
            }
        }

        HttpRequestFactory.clearCookieStore(appContext, callback)
        dependencies.getSecondaryViewer().reset()
    }
}
