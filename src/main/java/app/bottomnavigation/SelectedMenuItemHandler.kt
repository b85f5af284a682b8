/*
 * Posts a ResetTab for the picked item; a receiver that is not a MenuViewModel throws
 * ClassCastException.
 */
package app.bottomnavigation

import app.menu.MenuItem

class SelectedMenuItemHandler(private val receiver: Any) :
    Function1<MenuItem, Unit> {
    override fun invoke(item: MenuItem) {
        val viewModel = receiver as MenuViewModel
        val id = item.id
        viewModel.resetTabs.setValue(ResetTab(id))
    }

}
