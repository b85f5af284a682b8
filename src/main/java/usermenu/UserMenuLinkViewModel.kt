/*
 * Holds the display data for one user menu link row: its title, subtitle, icon image description
 * and the icon address resolved to an external URL.
 */
package usermenu

import app.renvitro.RenviTroCreator
import app.api.sequencer.MenuLink
import app.renvitro.RenviTroImpl
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import theme.UserMenuTheme

/**
 * [UserMenuLinkViewModel] is for rendering links in the user menu
 */
class UserMenuLinkViewModel (menuLink: MenuLink,
                             @JvmField val theme: UserMenuTheme,
                             @JvmField val isFirst: Boolean,
                             @JvmField val onClick: () -> Unit): BaseMenuViewModel(R.layout.user_menu_section_link_view_model) {

    /**
     * This is resolved eagerly at construction, so a link with an icon makes the constructor throw
     * while RenviTroCreator is uninitialized; a link without an icon yields null.
     */
    val iconUrl: String? = menuLink.iconUrl?.let {
        val appUrl = RenviTroCreator.getAppUrl
        val baseUrl = RenviTroCreator.getBaseUrl
        if (appUrl == null || baseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val applicationId = RenviTroCreator.getApplicationId
            ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
        RenviTroImpl(it, appUrl, baseUrl, applicationId).externalUrl
    }
    @JvmField val title: String? = menuLink.title
    @JvmField val subtitle: String? = menuLink.subtitle
    @JvmField val target: String? = menuLink.iconImageDescription

    /** The icon's address, as the row binding reads it. */
    @JvmField val url: String? = iconUrl
}
