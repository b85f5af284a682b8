package app.content

import app.navigation.NavigationViewModel

internal class ToolbarVisibilityUpdater(private val toolbarController: NavigationViewModel) {

    fun update(toolbarVisible: Boolean) {
        // The controller stores a hidden flag, so visibility is inverted first.
        toolbarController.toolbarHidden.l(!toolbarVisible)
    }
}
