/*
 * Binds a section header row to its layout, keeping the theme and the title as returned by
 * nullIfBlank.
 */
package app.content.viewmodel

import app.menu.BaseMenuViewModel
import app.utils.nullIfBlank
import edu.sfsu.m.R
import theme.NavigationMenuTheme

class SectionHeaderViewModel(
    title: String?,
    @JvmField val theme: NavigationMenuTheme,
) : BaseMenuViewModel(
    R.layout.navigation_menu_section_header_view_model
) {
    @JvmField
    val title = title.nullIfBlank()
}
