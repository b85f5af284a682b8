package usermenu

import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * [BaseMenuViewModel] to close the menu
 */
class CloseUserMenuViewModel (
    val title: String?,
    val onClick: () -> Unit): BaseMenuViewModel(R.layout.close_user_menu_view_model)
