/*
 * Shows a login dialog for one login API response: the authority, login token and return URL go
 * into the dialog's arguments, and the dialog is shown in the activity the handler supplies.
 */
package biometric

import android.os.Bundle
import app.api.sequencer.LoginApiResponse
import logintoken.LoginDialog

class LoginTokenHandlerCoroutine(
    private val loginApiResponse: LoginApiResponse,
    private val handler: LoginTokenHandler,
) {

    suspend operator fun invoke() {
        val authority = loginApiResponse.authority
        val token = loginApiResponse.loginToken
        val returnUrl = loginApiResponse.returnUrl

        val loginDialog = LoginDialog()
        val bundle = Bundle()
        // The dialog tag doubles as the argument key for the authority.
        bundle.putString(LoginDialog.TAG, authority)
        bundle.putString("loginTokenAPI", token)
        bundle.putString("returnURL", returnUrl)
        loginDialog.arguments = bundle

        // Suspends until the handler's supplier yields an activity.
        val activity = handler.activityProvider()
        loginDialog.show(activity.supportFragmentManager, LoginDialog.TAG)
    }
}
