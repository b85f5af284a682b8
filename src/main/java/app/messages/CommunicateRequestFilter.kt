package app.messages

import app.resources.ResourceProvider
import app.viewmodel.CommunicateMessageViewModel
import content.nativecontent.NativeContent
import content.stack.ContentEntryWithState
import content.stack.StackEntry
import kotlinx.coroutines.flow.firstOrNull
import requestfilters.RequestFilter

/**
 * Shows the in-app messages natively: a link to the message center (its URL holds one of the
 * repository's message center keys) gets the first message the messaging server has for the
 * device, with its age. Other links, and a message center without messages (or whose messages
 * could not be fetched or read), get none, so they are fetched as pages.
 */
class CommunicateRequestFilter(
    private val repository: CommunicateRepository,
    private val resourceProvider: ResourceProvider,
) : RequestFilter {
    override suspend fun invoke(stackEntry: StackEntry): NativeContent? {
        val url = (stackEntry as? ContentEntryWithState)?.request?.requestParams?.requestUrl ?: return null
        if (repository.messageCenterKeys.none { url.contains(it) }) return null
        val message = repository.messagesFlow.firstOrNull()?.firstOrNull() ?: return null
        return NativeContent(CommunicateMessageViewModel(message, resourceProvider), NativeContent.ContentItem(url))
    }
}
