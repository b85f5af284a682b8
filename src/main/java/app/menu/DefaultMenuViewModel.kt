package app.menu

/**
 * The default menu view model.
 */
class DefaultMenuViewModel protected constructor() : BaseMenuViewModel(menuIndex = 0) {

}
