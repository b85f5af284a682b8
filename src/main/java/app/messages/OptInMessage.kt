/*
 * Describes an opt-in message with its id, style, state, end time and containing channel;
 * senderTag, bannerLocations, startAt and content also go to the CommunicateMessage base.
 */
package app.messages

import java.time.Instant

internal data class OptInMessage(
    val id: String,
    val style: String,
    val state: String,
    override val senderTag: String,
    val bannerLocations: List<String>,
    override val startAt: Instant,
    val endAt: Instant,
    override val content: CommunicateMessageContent,
    val containingChannel: ContainingChannel
) : CommunicateMessage(senderTag, bannerLocations, startAt, content)
