package listeners

/**
 * Hands a search view's query listener the binding that shows the search view, so the listener
 * reads the binding's current view model when a query is submitted.
 */
class SearchListenerHolder(@JvmField val binding: SearchCallbacks) {

    /** Implemented by a binding whose search view submits queries through this holder. */
    interface SearchCallbacks
}
