package usermenu

import app.api.sequencer.NavigationMenuApiResponse
import app.api.sequencer.UserMenuApiResponse
import app.navigation.MenuItemModel
import app.renvitro.RenviTroCreator
import edu.sfsu.m.R

/**
 * The toolbar's action items for menus.json's user menu: none without one; otherwise one item
 * labelled with its open title (or its title), showing its image (the user icon until it loads,
 * or without one), whose tap opens the menu below the anchor (UserMenuUpdateAction).
 */
fun userMenuToolbarItems(
    presenter: UserMenuDependencies,
    userMenu: UserMenuApiResponse?,
    navigationMenu: NavigationMenuApiResponse?,
): List<MenuItemModel> = listOfNotNull(userMenu?.let { menu ->
    val image = menu.iconUrl?.let { RenviTroCreator.create(it)?.externalUrl ?: it }
    MenuItemModel(
        menu.openLabel ?: menu.title,
        MenuItemModel.ShowAsAction.ALWAYS,
        MenuItemModel.IconSource(R.drawable.menu_user, image),
        UserMenuUpdateAction(navigationMenu, presenter, menu),
    )
})
