/*
 * Names one tab to reset; SelectedMenuItemHandler fills tabIndex from a menu item's id.
 */
package app.bottomnavigation

data class ResetTab(val tabIndex: Int)
