package app.web

/**
 * Navigation actions for the current page, usable without holding the WebView.
 */
interface WebViewNavigation {
    fun goBack()
    fun canGoBack(): Boolean
    fun isReloadable(): Boolean
    fun goForward()
    fun canGoForward(): Boolean
    fun reload()

    companion object {
        /** Navigation for when there is no page: see [EmptyWebViewNavigation]. */
        @JvmField
        val empty: WebViewNavigation = EmptyWebViewNavigation
    }
}
