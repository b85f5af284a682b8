/*
 * Backs one navigation-menu link row bound to the navigation_menu_link_view_model layout. It holds
 * the link, theme and click callback, the row's display strings, and a RenviTroImpl built lazily
 * from the link URL.
 */
package app.content.viewmodel

import app.api.sequencer.MenuLink
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import app.menu.BaseMenuViewModel
import app.renvitro.RenviTroCreator
import edu.sfsu.m.R
import theme.NavigationMenuTheme

class MenuLinkViewModel(
    @JvmField
    val menuLink: MenuLink,
    @JvmField
    val theme: NavigationMenuTheme,
    @JvmField
    val onClick: (MutableRenviTro) -> Unit,
) : BaseMenuViewModel(
    R.layout.navigation_menu_link_view_model
) {
    @JvmField
    val lazyUrl = lazy {
        menuLink.linkUrl?.let { url ->
            // The URL factories have to be set up before any URL can be created
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            RenviTroImpl(
                url, RenviTroCreator.getAppUrl!!, RenviTroCreator.getBaseUrl!!,
                RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            )
        }
    }

    /**
     * The title comes from the icon image description, the subtitle from the link title, and the
     * detail from the link subtitle.
     */
    @JvmField
    val title = menuLink.iconImageDescription
    @JvmField
    val subtitle = menuLink.title
    @JvmField
    val detail = menuLink.subtitle
}
