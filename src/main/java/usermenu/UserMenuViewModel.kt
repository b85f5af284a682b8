/*
 * Flattens the API user menu into one ordered item list for its layout. Each section adds its
 * heading row, when the normalized heading is non-null, followed by one row per link. After all
 * sections come an optional close row and then the optional extra item, which
 * PresentUserMenuCoroutine fills with the footer.
 */
package usermenu

import app.api.sequencer.MenuLink
import app.api.sequencer.UserMenuApiResponse
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import app.resources.ResourceProvider
import theme.UserMenuTheme

/**
 * [UserMenuViewModel] renders a user menu as a flat sequence of heading and link [BaseMenuViewModel].
 */
class UserMenuViewModel(
    val resourceProvider: ResourceProvider,
    val userMenu: UserMenuApiResponse,
    @JvmField
    val theme: UserMenuTheme,
    val showClose: Boolean,
    val onClickLink: (MenuLink) -> Unit,
    val onClose: () -> Unit,
    val extraItem: BaseMenuViewModel?
    ): BaseMenuViewModel(R.layout.user_menu_view_model) {

    @JvmField
    val title = userMenu.title
    @JvmField
    val items: List<BaseMenuViewModel>

    init {
        var items1: List<BaseMenuViewModel> = emptyList()
        userMenu.menuSections.forEach { section ->
            val heading = UserMenuHelpers.normalizeText(section.heading)
            val headingItem = listOfNotNull(heading?.let { UserMenuSectionHeadingViewModel(it, theme) })
            val links = ArrayList<BaseMenuViewModel>()
            section.links.forEachIndexed { index, link ->
                // only the first link of a section without a heading is marked as first
                val isFirst = index == 0 && section.heading.isNullOrBlank()
                // Each click action keeps a reference to this view model and reads onClose and
                // onClickLink only when clicked.
                links.add(UserMenuLinkViewModel(link, theme, isFirst, UserMenuLinkClickAction(this, link)))
            }
            items1 = items1.plus(headingItem).plus(links)
        }
        if (showClose) {
            // The API's closeLabel is used when present; without it, the row uses the close_menu
            // string resource.
            val closeViewModel = CloseUserMenuViewModel(userMenu.closeLabel ?: resourceProvider.getString(R.string.close_menu), onClose)
            items1 = items1.plus(closeViewModel)
        }
        items = items1.plus(listOfNotNull(extraItem))
    }
}
