/*
 * Derives the footer's display values once, at construction, from a themed footer and its data.
 */
package app.content.viewmodel

import android.text.Html
import android.text.Spanned
import app.renvitro.MutableRenviTro
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

//viewmodel for the footer at the bottom of the navigation menu
class NavigationFooterViewModel(
    footer : ThemedMenuFooter,
    @JvmField
    val onItemSelected : (MutableRenviTro) -> Unit,
) : BaseMenuViewModel(R.layout.navigation_menu_footer_view_model) {

    @JvmField
    val footerData = footer.menuFooter
    @JvmField
    val theme = footer.theme

    @JvmField
    val text : Spanned? = footerData.siteText?.let {
        Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
    }

    @JvmField
    val hasLink = footerData.siteUrl != null
    /**
     * A footer with a site URL is colored as a link, otherwise as plain text.
     */
    @JvmField
    val textColor = if(hasLink) {
        theme.linkColor
    } else  {
        theme.textColor
    }
}
