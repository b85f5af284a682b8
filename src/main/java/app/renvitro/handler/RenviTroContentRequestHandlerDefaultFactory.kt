/*
 * Holds the shared dependencies that the route handlers and their adapters draw on, such as the
 * scope, the lifecycle monitor, the launch URL store and the navigation bar color flow. Adapter
 * classes like ActivityGetter and BiometricChallengeFunction read members of one instance.
 * createBiometricAuthenticationChallengeUi waits for an activity before building the challenge UI.
 */
package app.renvitro.handler

import app.activity.ActivityLifecycleMonitor
import android.content.Context
import app.api.sequencer.SitesApiResponse
import auth.login.LoginParamsHandler
import biometric.BiometricAuthenticationChallengeUi
import app.content.ContentDownloader
import app.content.WebContentRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import app.auth.LaunchUrlStore
import app.routing.Route

class RenviTroContentRequestHandlerDefaultFactory(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val loginParamsHandler: LoginParamsHandler,
    val siteRequestRepository: LaunchUrlStore,
    val sitesApiResponse: StateFlow<SitesApiResponse>,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    val contentDownloader: ContentDownloader,
    val fallbackHandlerProvider: () -> Route,
    val openInternalBrowser: ((WebContentRequest) -> Unit)?,
    val topNavigationBarThemeBackgroundColor: Flow<Int>,
    val onContentRequest: suspend (WebContentRequest) -> Unit,
) {

    // The composition root reads the dependencies under these names.
    val scope get() = coroutineScope
    /**
     * Each alias getter re-reads its constructor val on every access, so it returns the very
     * object passed in.
     */
    val urlLauncher get() = loginParamsHandler
    val appSettings get() = siteRequestRepository
    val sessionState get() = sitesApiResponse
    val handlerProvider get() = fallbackHandlerProvider
    val onNavigationRequest get() = openInternalBrowser
    val tabIndexFlow get() = topNavigationBarThemeBackgroundColor
    val navigate get() = onContentRequest

    /**
     * Builds the challenge UI bound to the activity from the lifecycle monitor and to the
     * factory's shared coroutine scope.
     */
    suspend fun createBiometricAuthenticationChallengeUi(
        message: String,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit,
    ): BiometricAuthenticationChallengeUi {
        // Suspends here until the monitor supplies an activity, so the UI is never built without
        // one.
        val activity = activityLifecycleMonitor.getActivity()
        return BiometricAuthenticationChallengeUi(activity, coroutineScope, message, onSuccess, onFailure)
    }
}
