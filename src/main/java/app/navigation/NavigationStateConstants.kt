package app.navigation

/**
 * Shared states with no action of their own: the toolbar shows no navigation button for them.
 */
object NavigationStateConstants {
    /** The drawer has no menu data, so it offers no toggle. */
    @JvmField
    val Disabled: NavigationState = NoneState

    /** The content offers no back action, so the drawer state decides. */
    @JvmField
    val none: NavigationState = NoneState
}
