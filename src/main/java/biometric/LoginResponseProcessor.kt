package biometric

import app.api.sequencer.LoginApiResponse

/**
 * Keeps what a login or logout answer says for its authority ([LoginResultDataPersistor]), then runs
 * what the caller does with the answer.
 */
class LoginResponseProcessor {
    fun process(loginApiResponse: LoginApiResponse, onComplete: () -> Unit) =
        LoginResultDataPersistor.saveLoginResponse(loginApiResponse, onComplete)

    companion object {
        val instance = LoginResponseProcessor()
    }
}
