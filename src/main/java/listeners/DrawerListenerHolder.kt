package listeners

/**
 * Hands a drawer's opened and closed events to the binding that set the drawer up.
 */
class DrawerListenerHolder(@JvmField val drawer: DrawerCallbacks) {

    interface DrawerCallbacks {
        /** The drawer was opened ([open] true) or closed ([open] false) by the user. */
        fun onDrawerOpenChanged(open: Boolean)
    }
}
