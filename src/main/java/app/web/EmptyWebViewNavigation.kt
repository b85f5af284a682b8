package app.web

/**
 * Navigation for when there is no page: every action does nothing and nothing can be done.
 */
object EmptyWebViewNavigation : WebViewNavigation {
    override fun goBack() {}
    override fun canGoBack(): Boolean = false
    override fun isReloadable(): Boolean = false
    override fun goForward() {}
    override fun canGoForward(): Boolean = false
    override fun reload() {}
}
