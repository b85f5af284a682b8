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
)
