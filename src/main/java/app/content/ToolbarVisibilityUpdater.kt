package app.content

import app.navigation.NavigationViewModel

internal class ToolbarVisibilityUpdater(private val toolbarController: NavigationViewModel) {

    fun update(toolbarVisible: Boolean) {
        // The view model holds the visible flag the toolbar layout reads; posted, so any thread may call.
        toolbarController.isVisible.postValue(toolbarVisible)
    }
}
