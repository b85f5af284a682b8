package app.plugin.model

/**
 * Either part may be null, so callers must handle a missing toolbar or menu.
 */
data class FullscreenPluginViewModel(
    val toolbarViewModel: ToolbarViewModel?,
    val navigationMenuViewModel: NavigationItemsMenuViewModel?,
)
