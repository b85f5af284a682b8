/*
 * Identifies the channel that holds a message by its id and type strings.
 */
package app.messages

internal data class ContainingChannel(val id: String, val type: String)
