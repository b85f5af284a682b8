/*
 * Chooses what loads after a login response. A non-logout response with a return URL refreshes
 * inactive pipelines in the content manager's scope and then loads that URL. A logout, or a
 * response with no return URL, resets the pipelines instead.
 */
package app.content

import app.api.sequencer.LoginApiResponse
import kotlinx.coroutines.launch

/** Determines initial content state based on login response. */
class InitialContentStateLambda(
    private val loader: ContentLoader
) {

    suspend operator fun invoke(response: LoginApiResponse) {
        val nextContentRequest =
            response.returnUrl?.let { WebContentRequest.create(it) }
        val isLogout = response.actionType == LoginApiResponse.ACTIONTYPE_LOGOUT
        if (!isLogout && nextContentRequest != null) {
            val cm = loader.contentManager
            // The refresh is launched but not awaited, so loadContent starts without waiting for
            // it.
            cm.scope.launch { RefreshInactivePipelinesJob(cm).invoke() }
            cm.loadContent(nextContentRequest)
        } else {
            val cm = loader.contentManager
            cm.scope.launch { ResetPipelinesJob(cm).invoke() }
        }
    }
}
