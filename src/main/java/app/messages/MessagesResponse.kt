/*
 * Holds a list of CommunicateMessage items as a single response value.
 */
package app.messages

data class MessagesResponse(val messages: List<CommunicateMessage>)
