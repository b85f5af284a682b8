package navigation

/*
 * The composition root's names for the web content view models' dependencies and the navigation
 * (drawer) menu view model.
 */
typealias NavigationController = app.content.viewmodel.WebContentViewModelDependencies
typealias NavigationMenu = app.content.viewmodel.NavigationMenuViewModel
