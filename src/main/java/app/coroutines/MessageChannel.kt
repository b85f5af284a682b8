/*
 * Declares a channel contract with suspending and non-blocking sends, closing with an optional
 * cause, a send-closed check and close callbacks.
 */
package app.coroutines

internal interface MessageChannel<E> {
    suspend fun send(element: E)
    fun offer(element: E): Boolean
    fun close(cause: Throwable? = null): Boolean
    fun receive(element: E): Any?

    fun isClosedForSend(): Boolean
    fun invokeOnClose(handler: (cause: Throwable) -> Unit)
}
