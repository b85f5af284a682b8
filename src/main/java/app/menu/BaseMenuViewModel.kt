package app.menu

import androidx.lifecycle.ViewModel

/**
 * The base view model for holding the state of the menus.
 * @param menuIndex index of the menu this view model belongs to.
 */
open class BaseMenuViewModel(val menuIndex: Int) : ViewModel()
