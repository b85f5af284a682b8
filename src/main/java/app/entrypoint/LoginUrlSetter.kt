/*
 * Replaces the login URL state with a new LoginUrl pair; the return URL may be null.
 */
package app.entrypoint

import biometric.LoginUrl

internal class LoginUrlSetter(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(loginUrl: String, overriddenReturnUrl: String?) {
        dependencies.loginUrlState.value = LoginUrl(loginUrl, overriddenReturnUrl)
    }
}
