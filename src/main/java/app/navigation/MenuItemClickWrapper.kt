package app.navigation

/**
 * The click action of one toolbar menu item.
 */
class MenuItemClickWrapper(private val itemModel: MenuItemModel) : () -> Unit {
    override fun invoke() {
        itemModel.onClick()
    }
}
