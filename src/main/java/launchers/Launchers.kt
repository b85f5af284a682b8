package launchers

/*
 * The composition root's names for the login-parameter handlers in auth/login: the URL launcher
 * chain hands the login result carried by a link to the first handler that takes it: a result with a
 * return API goes to the web handler (its token API is fetched) before the login-URL handler takes the rest.
 */
typealias UrlLauncher = auth.login.LoginParamsHandler
typealias CompositeUrlLauncher = auth.login.CompositeLoginParamsHandler
typealias DefaultUrlLauncher = auth.login.CancelLoginParamsHandler
typealias ActivityUrlLauncher = auth.login.WebLoginParamsHandler
typealias ChooserUrlLauncher = auth.login.LoginUrlParamsHandler
typealias FallbackUrlLauncher = auth.login.LogoutLoginParamsHandler
