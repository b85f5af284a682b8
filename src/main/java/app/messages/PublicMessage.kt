/*
 * Has the same fields as OptInMessage plus a list of personas; senderTag, bannerLocations, startAt
 * and content are passed up to CommunicateMessage, while endAt and the channel stay here.
 */
package app.messages

import java.time.Instant

internal data class PublicMessage(
    val id: String,
    val style: String,
    val state: String,
    override val senderTag: String,
    val bannerLocations: List<String>,
    override val startAt: Instant,
    val endAt: Instant,
    override val content: CommunicateMessageContent,
    val containingChannel: ContainingChannel,
    val personas: List<Persona>
) : CommunicateMessage(senderTag, bannerLocations, startAt, content)
