/*
 * Resets app-wide configuration on an app switch: it clears the AppSettings fields, restores the
 * application's default site URL, drops cached responses and two stored URL keys, publishes an
 * AppSwitch, and then resets the API client's hello state.
 */
package app.entrypoint

import androidx.core.content.edit
import app.audit.AppSettings
import app.auth.AppSwitch
import kotlinx.coroutines.launch
import welbemex.tordelor.application.TordelorApplication
import tordelor.site.TordelorSite
import logging.Log2

internal class ClearAppConfigAction(
    private val owner: EntryPointDependenciesImpl,
) : Function0<Unit> {
    override fun invoke() {
        Log2.log("Clearing app-wide config due to app switch")
        AppSettings.appUrl = null
        AppSettings.useLegacyNavigation = null
        AppSettings.appName = null
        AppSettings.rootServer = null
        TordelorSite.setBaseUrl(TordelorApplication.tordelorUrl)
        owner.sessionCleaner.value.clearCachedResponses()

        val preferencesRepo = owner.preferencesRepo
        preferencesRepo.preferences.edit { putString("TordelorURL", null) }
        preferencesRepo.preferences.edit { putString("launch_url", null) }
        // Both baseUrl and fullUrl are the current URL, read after the keys were cleared.
        preferencesRepo.urlChanges.publish(
            AppSwitch(preferencesRepo.currentUrl(), preferencesRepo.currentUrl()),
        )

        val apiClient = owner.apiClient
        apiClient.generalApiResponse.value = null
        apiClient.helloInProgress.value = true
        // Because emit suspends, it runs in a coroutine on the owner's scope, so invoke returns
        // before the signal is sent; by then helloInProgress is already true.
        owner.coroutineScope.launch {
            owner.signalChannel.emit(Unit)
        }
    }
}
