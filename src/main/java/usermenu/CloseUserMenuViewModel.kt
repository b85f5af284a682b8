package usermenu

import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * [BaseMenuViewModel] to close the menu
 */
class CloseUserMenuViewModel (
    @JvmField
    val title: String?,
    @JvmField
    val onClick: () -> Unit): BaseMenuViewModel(R.layout.close_user_menu_view_model)
