package app.content

/**
 * How a content request changes the content stack: LoadedEvent pushes it (or replaces an equal
 * top entry), RefreshEvent replaces the whole stack with it, PopStackToEntry pops back to an
 * entry, and ErrorEvent marks a request re-run to show its error.
 */
sealed class ContentEvent {
    object LoadedEvent : ContentEvent()
    object RefreshEvent : ContentEvent()
    object ErrorEvent : ContentEvent()
    data class PopStackToEntry(val contentRequest: ContentConfigHolder) : ContentEvent()
}
