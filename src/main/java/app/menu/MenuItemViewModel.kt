/*
 * Describes one menu item; enabled sits outside the constructor, so equals, hashCode and copy
 * ignore it.
 */
package app.menu

/**
 * An individual menu item.
 */
data class MenuItemViewModel(
    val id: Int,
    val title: String?,
    val defaultIconDrawableId: Int?,
    val selectedIconDrawableId: Int?,
    val action: (MenuItemViewModel) -> Unit,
) {
    var enabled: Boolean = true
}
