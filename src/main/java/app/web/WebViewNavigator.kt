/*
 * Provides WebView back, forward and reload through a weak reference. Once the WebView has been
 * garbage-collected, the actions do nothing and the can-go queries return false. Actions are
 * posted to the view's queue so they run on the UI thread.
 */
package app.web

import android.webkit.WebView
import java.lang.ref.WeakReference

internal class WebViewNavigator(webView: WebView) : WebViewNavigation {
    /**
     * A weak reference, so a PageData held in a state flow does not keep the WebView alive.
     */
    private val webViewRef = WeakReference(webView)

    private val reloadable = true

    private val webView: WebView? get() = webViewRef.get()

    override fun goBack() {
        val webView = webView ?: return
        webView.runOnUiThread {
            it.goBack()
        }
    }

    override fun canGoBack(): Boolean {
        return webView?.canGoBack() ?: false
    }

    override fun isReloadable(): Boolean {
        return reloadable
    }

    override fun goForward() {
        val view = webView ?: return
        view.runOnUiThread {
            it.goForward()
        }
    }

    override fun canGoForward(): Boolean {
        return webView?.canGoForward() ?: false
    }

    override fun reload() {
        val view = webView ?: return
        view.runOnUiThread {
            // Passing true also clears the disk cache, so the reload fetches fresh content.
            it.clearCache(true)
            it.reload()
        }
    }

    /**
     * Posts the action to the WebView's message queue so it runs on the UI thread.
     */
    private fun WebView.runOnUiThread(action: (WebView) -> Unit) {
        post { action(this) }
    }
}
