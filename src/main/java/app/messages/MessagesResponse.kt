package app.messages

/**
 * Wraps the list of messages carried by one response.
 */
internal data class MessagesResponse(val messages: List<CommunicateMessage>)
