package app.content

/**
 * Names of the WebContentRequest.requestInitiator values, for logging.
 */
object RequestInitiatorNames {
    fun nameOf(requestInitiator: Int): String = when (requestInitiator) {
        1 -> "USER"
        3 -> "APP"
        else -> requestInitiator.toString()
    }
}
