package app.navigation

/**
 * One action item of the toolbar menu: its title, where it may show, its icon and what a tap does.
 */
class MenuItemModel(
    @JvmField val title: String,
    @JvmField val showAsAction: ShowAsAction,
    @JvmField val icon: IconSource,
    @JvmField val onClick: () -> Unit,
) {
    /** Where the item may show, in the order the toolbar binding maps to MenuItem's flags. */
    enum class ShowAsAction { ALWAYS, IF_ROOM, NEVER }

    /**
     * The item's icon: a drawable resource, or a remote image (url) for which the resource is the
     * placeholder.
     */
    class IconSource(
        @JvmField val drawableRes: Int,
        @JvmField val url: String? = null,
    )
}
