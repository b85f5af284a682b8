/*
 * Holds a menu search input, theme and selection callback for a section heading layout.
 */
package app.content.viewmodel

import app.api.sequencer.MenuSearchInput
import app.renvitro.MutableRenviTro
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import theme.NavigationMenuTheme

//viewmodel for a section heading of the navigation menu.
class SectionHeadingViewModel(
    @JvmField
    val searchInput: MenuSearchInput,
    @JvmField
    val theme: NavigationMenuTheme,
    @JvmField
    val onItemSelected: (MutableRenviTro) -> Unit,
) : BaseMenuViewModel(R.layout.navigation_menu_section_heading_view_model) {
    /**
     * An empty hint is used when the input has no placeholder.
     */
    @JvmField
    val hint = searchInput.placeholder ?: ""
}
