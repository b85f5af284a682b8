/*
 * Carries one section heading, passed through UserMenuHelpers.normalizeText, together with the
 * menu theme for the heading row layout.
 */
package usermenu

import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import theme.UserMenuTheme

/**
 * [UserMenuSectionHeadingViewModel] renders section heading in the user menu.
 */
class UserMenuSectionHeadingViewModel (heading: String,
                                       @JvmField val theme: UserMenuTheme): BaseMenuViewModel(R.layout.user_menu_section_heading_view_model) {

    @JvmField val heading: String = UserMenuHelpers.normalizeText(heading)
}
