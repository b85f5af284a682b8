/*
 * Binds a web view model and a browser-control view model to one URL for the web content layout,
 * and decides whether that URL opens in the native browser.
 */
package app.content.viewmodel

import app.renvitro.RenviTro
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

class WebContentViewModel(
    @JvmField
    val webViewModel: WebViewViewModel,
    @JvmField
    val downloadHandler: InternalBrowserControlViewModel,
    val url: RenviTro,
) : BaseMenuViewModel(R.layout.web_content_view_model) {
    /**
     * True only for external URLs whose _renvitro_nativebrowser parameter is anything other than
     * internal_page.
     */
    @JvmField
    val openInNativeBrowser = url.isExternal && url.getParameter("_renvitro_nativebrowser") != "internal_page"
    /**
     * Equality requires the exact class and compares only webViewModel and url, ignoring
     * downloadHandler. hashCode combines the same two fields so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (other?.javaClass != WebContentViewModel::class.java) { return false }
        other as WebContentViewModel
        if (webViewModel != other.webViewModel) { return false }
        if (url != other.url) { return false }
        return true
    }

    override fun hashCode() = 31 * webViewModel.hashCode() + url.hashCode()
}
