/*
 * Turns a flow of menu responses and a theme flow into LiveData for a navigation drawer and a flat
 * list of menu item view models. A response with no sections becomes null, so the presence flag,
 * header, footer and sections all fall back to empty. drawerState and items each recompute
 * whenever any of their inputs changes, and tapped links close the menu before reaching
 * onOpenLink.
 */
package app.content.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.api.sequencer.MenuFooter
import app.api.sequencer.MenuSearchInput
import app.api.sequencer.MenuSection
import app.api.sequencer.NavigationMenuApiResponse
import app.renvitro.RenviTro
import app.menu.BaseMenuViewModel
import app.navigation.CloseDrawerState
import app.navigation.NavigationState
import app.navigation.NavigationStateConstants
import app.navigation.OpenDrawerState
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import theme.NavigationMenuTheme

class NavigationMenuViewModel(
    private val navigationMenuData: Flow<NavigationMenuApiResponse>,
    private val themeSource: Flow<NavigationMenuTheme>,
    private val onOpenLink: (RenviTro) -> Unit,
) : BaseMenuViewModel(R.layout.navigation_menu_view_model) {
    /**
     * A response whose menuSections is null or empty maps to null, so the menu counts as absent
     * even if it has a search input or footer.
     */
    val menuData: LiveData<NavigationMenuApiResponse?> = navigationMenuData.asLiveData().map {
        it.takeIf { it?.menuSections.isNullOrEmpty() == false }
    }
    @JvmField
    val hasMenuData: LiveData<Boolean> = menuData.map { it != null }
    val header: LiveData<MenuSearchInput?> = menuData.map { it?.searchInput }
    val footer: LiveData<MenuFooter?> = menuData.map { it?.menuFooter }
    val menuSections: LiveData<List<MenuSection>> = menuData.map { it?.menuSections ?: listOf() }
    @JvmField
    val theme: LiveData<NavigationMenuTheme> = themeSource.asLiveData()
    @JvmField
    val menuOpen = MutableLiveData<Boolean>()
    /**
     * Each state carries an action that sets menuOpen, which re-enters this mediator. For example,
     * with data present and the menu closed, running the OpenDrawerState action sets menuOpen to
     * true, and the state becomes CloseDrawerState.
     */
    val drawerState = MediatorLiveData<NavigationState>().apply {
        fun updateStateMachine(hasMenuData: Boolean, menuOpen: Boolean) {
            value = if (hasMenuData && menuOpen) CloseDrawerState {
                this@NavigationMenuViewModel.menuOpen.setValue(false)
            } else if (hasMenuData && !menuOpen) OpenDrawerState {
                this@NavigationMenuViewModel.menuOpen.setValue(
                    true
                )
            } else NavigationStateConstants.Disabled
        }

        // A menuOpen that was never set counts as closed, and a hasMenuData with no value yet
        // counts as no data.
        addSource(this@NavigationMenuViewModel.hasMenuData) { enabled -> updateStateMachine(enabled, menuOpen.value == true) }
        addSource(menuOpen) { open -> updateStateMachine(this@NavigationMenuViewModel.hasMenuData.value == true, open) }
    }

    /**
     * Clearing menuOpen first collapses the drawer for every link tapped from the header, footer
     * or sections.
     */
    private fun openLink(url: RenviTro) {
        menuOpen.value = false
        onOpenLink(url)
    }

    /**
     * With no theme the result is empty. Otherwise the order is the optional search header, then
     * each section's heading followed by its links, then the optional footer. Two sections with 3
     * and 2 links, plus a header and footer, give 1 + 4 + 3 + 1 = 9 items.
     */
    private fun buildItems(
        theme: NavigationMenuTheme?,
        searchInput: MenuSearchInput?,
        sections: List<MenuSection>?,
        footer: MenuFooter?,
    ): List<BaseMenuViewModel> = theme
        ?.run {
            val header = searchInput?.let { SectionHeadingViewModel(it, this, ::openLink) }
            val footer: BaseMenuViewModel? = footer?.let {
                NavigationFooterViewModel(
                    ThemedMenuFooter(
                        it,
                        FooterTheme(this.linkBackgroundColor, this.linkColor, this.footerTextColor)
                    ), ::openLink
                )
            }
            sections.orEmpty()
                .flatMap { section ->
                    val heading = SectionHeaderViewModel(section.heading, this)
                    val linkItems = section.links.map { link ->
                        MenuLinkViewModel(link, this, ::openLink)
                    }
                    listOf(heading, *linkItems.toTypedArray())
                }.run {
                    listOfNotNull(header) + this + listOfNotNull(footer)
                }
        }
        .orEmpty()

    @JvmField
    val items = MediatorLiveData<List<BaseMenuViewModel>>().apply {
        // Each source passes its new value and reads the others' current values, so the list is
        // rebuilt whichever input changes.
        addSource(menuSections) { value = buildItems(theme.value, header.value, it, footer.value) }
        addSource(theme) { value = buildItems(it, header.value, menuSections.value, footer.value) }
        addSource(header) { value = buildItems(theme.value, it, menuSections.value, footer.value) }
        addSource(footer) { value = buildItems(theme.value, header.value, menuSections.value, it) }
    }
}
