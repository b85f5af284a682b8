package auth.login

class CancelLoginParamsHandler : LoginParamsHandler {
    override fun canHandle(params: LoginParams): Boolean {
        // Claims cancels with a return API so the composite finds a handler and logs no error.
        return !params.returnApi.isNullOrBlank() && (params.loginAction == "cancel")
    }

    override fun handle(params: LoginParams) {
        // Nothing to do when the login was cancelled.
    }
}
