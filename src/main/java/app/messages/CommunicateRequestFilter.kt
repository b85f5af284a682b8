package app.messages

import androidx.lifecycle.MutableLiveData
import app.channels.ChannelListViewModel
import app.menu.BaseMenuViewModel
import app.resources.ResourceProvider
import app.viewmodel.CommunicateMessageViewModel
import content.nativecontent.NativeContent
import content.stack.ContentEntryWithState
import content.stack.StackEntry
import kotlinx.coroutines.flow.firstOrNull
import requestfilters.RequestFilter

/**
 * Shows the in-app messages natively: a link to the message center (its URL holds one of the
 * repository's message center keys) gets the list of the messages the messaging server has for
 * the device, in order, a row each with its age. Other links, and a message center without
 * messages (or whose messages could not be fetched or read), get none, so they are fetched as pages.
 */
class CommunicateRequestFilter(
    private val repository: CommunicateRepository,
    private val resourceProvider: ResourceProvider,
) : RequestFilter {
    override suspend fun invoke(stackEntry: StackEntry): NativeContent? {
        val url = (stackEntry as? ContentEntryWithState)?.request?.requestParams?.requestUrl ?: return null
        if (repository.messageCenterKeys.none { url.contains(it) }) return null
        val messages = repository.messagesFlow.firstOrNull()?.takeIf { it.isNotEmpty() } ?: return null
        val rows: List<BaseMenuViewModel> = messages.map { CommunicateMessageViewModel(it, resourceProvider) }
        return NativeContent(ChannelListViewModel(MutableLiveData(rows)), NativeContent.ContentItem(url))
    }
}
