package biometric

/**
 * This class wraps a URL to initiate a login API request, together with an optional return URL.
 */
data class LoginUrlWithOptionalOverriddenReturnUrl(
    /**
     * The URL to initiate a login.
     */
    val loginUrl: String,
    /**
     * An explicitly defined returnURL that overrides the default one.
     */
    val overriddenReturnUrl: String?
)
