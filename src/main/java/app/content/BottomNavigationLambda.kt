/*
 * Builds the bottom navigation menu from the tab configurations and publishes it, together with
 * combined badge states, to the owner's view model. Icons are looked up by tab name, and a missing
 * entry leaves that item's default or active icon null.
 */
package app.content

import app.bottomnavigation.BottomTabConfiguration
import app.bottomnavigation.CombinedTabFlow
import app.bottomnavigation.SelectedMenuItemHandler
import app.bottomnavigation.TabIcons
import app.menu.MenuItem2
import androidx.lifecycle.asLiveData

internal class BottomNavigationLambda(private val owner: ContentLoader, private val configurations: List<BottomTabConfiguration>) {
    suspend fun invoke() {
        val viewModel = owner.contentTabBottomNavigationViewModel

        // Each item's index is its configuration's position, the same order in which badge
        // configurations are combined below.
        val menuItems = configurations.mapIndexed { index, tabConfiguration ->
            val icons = TabIcons.icons[tabConfiguration.contentTabConfiguration.tabName]

            val tabTitle = tabConfiguration.contentTabConfiguration.tabTitle

            MenuItem2(index, tabTitle, icons?.default?.let { viewModel.iconResolver(it) }, icons?.active?.let { viewModel.iconResolver(it) }, SelectedMenuItemHandler(viewModel))
        }
        viewModel.bottomNavigationViewModel.menuItems.value = menuItems
        // Badge flows are combined in configuration order and exposed as LiveData for the view.
        viewModel.bottomNavigationViewModel.badgeStates.value = CombinedTabFlow(configurations.map { it.badgeConfiguration }.toTypedArray()).asLiveData()
    }

}
