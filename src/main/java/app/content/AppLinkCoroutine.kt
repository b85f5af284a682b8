package app.content

import app.renvitro.MutableRenviTro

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
