package app.ui.bindings

import android.view.MenuItem
import app.menu.BottomMenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * A tap on a bottom tab: a disabled tab swallows it; an enabled one runs the tab's selection
 * action and lets the view select the item as usual.
 */
class BottomMenuItemClickListener(
    private val menuItem: BottomMenuItem,
    private val view: BottomNavigationView,
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (!menuItem.enabled) {
            return true
        }
        menuItem.reselected = view.selectedItemId == item.itemId
        menuItem.onSelected(menuItem)
        return false
    }
}
