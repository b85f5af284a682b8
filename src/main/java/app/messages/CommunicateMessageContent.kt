/*
 * Holds a message's title, body text, link list and image list.
 */
package app.messages

data class CommunicateMessageContent(
    val title: String, val body: String, val links: List<String>, val images: List<String>
)
