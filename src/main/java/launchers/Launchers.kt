package launchers

/*
 * The composition root's names for the login-parameter handlers in auth/login: the URL launcher
 * chain hands the login result carried by a link to the first handler that takes it.
 */
typealias UrlLauncher = auth.login.LoginParamsHandler
typealias CompositeUrlLauncher = auth.login.CompositeLoginParamsHandler
typealias DefaultUrlLauncher = auth.login.CancelLoginParamsHandler
typealias ActivityUrlLauncher = auth.login.LoginUrlParamsHandler
typealias ChooserUrlLauncher = auth.login.WebLoginParamsHandler
typealias FallbackUrlLauncher = auth.login.LogoutLoginParamsHandler
