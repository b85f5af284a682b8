package errors

/**
 * Reports an error that a request ran into; request is the request it came from, when known.
 */
fun interface ErrorHandler {
    suspend fun handle(error: Throwable, request: Any?)
}
