package app.navigation

import android.view.MenuItem

/**
 * Runs a menu item's action on a tap and reports the tap as handled.
 */
class MenuItemClickListener(private val action: () -> Unit) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        action()
        return true
    }
}
