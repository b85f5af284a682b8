/*
 * Models login progress as a sealed set of four states; every state but Idle carries its login
 * URL, and later states add a nullable result.
 */
package biometric

import app.api.sequencer.LoginApiResponse

sealed class LoginState {
    object Idle : LoginState()
    data class Started(val loginUrl: LoginUrlWithOptionalOverriddenReturnUrl) : LoginState()
    data class FetchedJson(val loginUrl: LoginUrlWithOptionalOverriddenReturnUrl, val response: LoginResponseJsonWithOptionalOverriddenReturnUrl?) : LoginState()
    data class Finished(val loginUrl: LoginUrlWithOptionalOverriddenReturnUrl, val loginApiResponse: LoginApiResponse?) : LoginState()
}
