package session

/*
 * The composition root's names for the stored login tokens, the login-result store and the
 * sign-out of every signed-in authority.
 */
typealias SessionManager = biometric.LoginTokenHandler
typealias SessionSupport = biometric.LoginResultDataPersistor
typealias SignOutAction = biometric.SignOutCoroutine2
typealias SignOutState = biometric.LogoutClient
