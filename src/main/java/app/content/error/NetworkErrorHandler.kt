package app.content.error

/**
 * Told when a page answers with the app's network-error pseudo status (601), so the error can be
 * shown in place of the content.
 */
fun interface NetworkErrorHandler {
    suspend fun handleError()
}
