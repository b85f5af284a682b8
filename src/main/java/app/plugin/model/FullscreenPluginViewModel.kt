/*
 * Bundles an optional toolbar view model with an optional navigation-menu view model, and either
 * one may be null.
 */
package app.plugin.model

import app.content.viewmodel.NavigationMenuViewModel as NavigationItemsMenuViewModel
import app.navigation.NavigationViewModel as ToolbarViewModel

data class FullscreenPluginViewModel(
    val toolbarViewModel: ToolbarViewModel?,
    val navigationMenuViewModel: NavigationItemsMenuViewModel?,
)
