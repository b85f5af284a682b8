package app.navigation

/**
 * What the toolbar's navigation button offers; clickEvent runs its action when the button is
 * tapped.
 */
sealed class NavigationState(onClick: () -> Unit) {
    @JvmField
    val clickEvent = ClickEvent(onClick)

    class ClickEvent(private val onClick: () -> Unit) {
        fun fire() = onClick()
    }
}

/** Back arrow. */
class BackState(onClick: () -> Unit) : NavigationState(onClick)

/** Close button. */
class CloseState(onClick: () -> Unit) : NavigationState(onClick)

/** Drawer toggle while the drawer is closed. */
class OpenDrawerState(onClick: () -> Unit) : NavigationState(onClick)

/** Drawer toggle while the drawer is open. */
class CloseDrawerState(onClick: () -> Unit) : NavigationState(onClick)

/** No navigation button. */
object NoneState : NavigationState({})
