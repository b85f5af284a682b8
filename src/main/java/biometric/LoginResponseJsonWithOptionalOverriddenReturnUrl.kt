package biometric

/**
 * Wrapper for the JSON response from initiating a login, together with the login URL that produced it.
 */
data class LoginResponseJsonWithOptionalOverriddenReturnUrl(
    /**
     * The login URL used to initiate the request.
     */
    val loginUrl: LoginUrlWithOptionalOverriddenReturnUrl,
    /**
     * The JSON string response of the call initiated with [loginUrl]
     */
    val loginJson: String,
)
