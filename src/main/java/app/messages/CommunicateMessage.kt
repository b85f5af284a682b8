package app.messages

import java.time.Instant

/**
 * Fields are open so subclasses can override them.
 */
abstract class CommunicateMessage(
    open val messageId: String,
    open val tags: List<String>,
    open val createdAt: Instant,
    open val content: CommunicateMessageContent
) {
    /** The sender's tag, which the messages hand up as their messageId. */
    open val senderTag: String get() = messageId

    /** When the message starts to show, which the messages hand up as createdAt. */
    open val startAt: Instant get() = createdAt
}
