package menu

/*
 * The composition root's names for the user menu: what it needs to show itself, and the handler
 * of its links.
 */
typealias MenuPresenter = usermenu.UserMenuDependencies
typealias MenuActions = usermenu.UserMenuLinkHandler
