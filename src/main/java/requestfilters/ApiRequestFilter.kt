package requestfilters

import app.auth.ResponseFetcher
import app.resources.ResourceProvider
import app.util.parseJson
import app.viewmodel.CommunicateMessageViewModel
import content.nativecontent.NativeContent
import content.stack.ContentEntryWithState
import content.stack.StackEntry
import inappmessage.MessagesJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows messages natively. A link of type "api" names a JSON answer of the site, not a page: it is
 * fetched through [responseFetcher], and when the answer is a list of messages (the form
 * MessagesJsonParser reads) the first is shown as a CommunicateMessageViewModel. Other entries,
 * and answers that are no messages, get none, so they are fetched as pages.
 */
class ApiRequestFilter(
    private val responseFetcher: ResponseFetcher,
    private val resourceProvider: ResourceProvider,
) : RequestFilter {
    override suspend fun invoke(stackEntry: StackEntry): NativeContent? {
        val request = (stackEntry as? ContentEntryWithState)?.request ?: return null
        if (!request.renviTro.isType("api")) return null
        val body = withContext(Dispatchers.IO) {
            responseFetcher.fetchResponse(request.requestParams).use { if (it.isSuccessful) it.body?.string() else null }
        } ?: return null
        val message = runCatching {
            val json = parseJson(body)
            if (json.isArray) MessagesJsonParser.parseMessages(json).firstOrNull() else null
        }.getOrNull() ?: return null
        return NativeContent(
            CommunicateMessageViewModel(message, resourceProvider),
            NativeContent.ContentItem(request.requestParams.requestUrl),
        )
    }
}
