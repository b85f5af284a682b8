package app.login

import androidx.lifecycle.ViewModel

/**
 * The view model that activity_login's LoginBinding holds. The sign-in screen's web view and
 * bottom loader are driven by the login activity itself, so the binding reads nothing from it.
 */
class LoginViewModel : ViewModel()
