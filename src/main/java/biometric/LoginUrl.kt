package biometric

/** The name the composition root's login-URL state uses for a login URL with its optional return URL. */
typealias LoginUrl = LoginUrlWithOptionalOverriddenReturnUrl
