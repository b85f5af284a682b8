package app.menu

/**
 * One tab of the bottom navigation: its menu item id, title, icon and selected icon (drawable
 * resources, or null) and what selecting it does. Items are disabled while a login runs.
 */
class BottomMenuItem(
    @JvmField val id: Int,
    @JvmField val title: String?,
    @JvmField val icon: Int?,
    @JvmField val selectedIcon: Int?,
    @JvmField val onSelected: (BottomMenuItem) -> Unit,
) {
    @JvmField
    @Volatile
    var enabled: Boolean = true

    /** Set on each tap: whether the tab was already the selected one (then its stack is reset). */
    @JvmField
    var reselected: Boolean = false
}
