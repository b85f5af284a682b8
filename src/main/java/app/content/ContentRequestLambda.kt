/*
 * Turns a login API response into a diagnostic Login or Logout event and passes it to the loader's
 * logger. Both events carry the response's authority, the type the loader resolves for the
 * redirect URL, and the current device information. Any other action type returns before anything
 * is logged.
 */
package app.content

import app.api.sequencer.LoginApiResponse
import diagnostics.DiagnosticEvent

class ContentRequestLambda(
    private val loader: ContentLoader
) {
    suspend operator fun invoke(response: LoginApiResponse, redirectUrl: String) {
        val username = response.authority ?: ""
        val event = when (response.actionType) {
            LoginApiResponse.ACTIONTYPE_LOGIN -> DiagnosticEvent.Login(
                username,
                loader.resolveUrlType(redirectUrl),
                loader.logConfigProvider.deviceInformation()
            )
            LoginApiResponse.ACTIONTYPE_LOGOUT -> DiagnosticEvent.Logout(
                username,
                loader.resolveUrlType(redirectUrl),
                loader.logConfigProvider.deviceInformation()
            )
            // Other action types are not logged.
            else -> return
        }
        // A null loggingEnabled counts as false.
        val enabled = loader.logConfigProvider.deviceInformation().loggingEnabled ?: false
        loader.logger.onEvent(event, enabled)
    }
}
