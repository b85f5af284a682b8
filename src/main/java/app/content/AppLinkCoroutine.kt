package app.content

import app.renvitro.MutableRenviTro
import kotlinx.coroutines.CoroutineScope

/** Coroutine body launched when [AppLinkHandler] handles an app link. */
internal suspend fun appLinkCoroutine(
    handler: AppLinkHandler,
    url: MutableRenviTro,
    promise: WebContentRequest
) {
    val idx = handler.resolveMessagingIndex(url)
    // The same resolved index goes first to tab selection, then to the index-change notification.
    handler.onTabSelected(idx, promise)
    handler.onIndexChanged(idx)
}

/** appLinkCoroutine as the block the content activity launches in the handler's scope. */
internal class AppLinkCoroutine(
    private val handler: AppLinkHandler,
    private val url: MutableRenviTro,
    private val request: WebContentRequest,
    continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = appLinkCoroutine(handler, url, request)
}
