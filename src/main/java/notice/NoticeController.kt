package notice

import app.content.WebContentRequest

/**
 * Loads content from the notice: the notice goes away and the request is handed to the content.
 */
class NoticeController(private val state: NoticeState, private val onAction: (WebContentRequest) -> Unit) {
    fun load(request: WebContentRequest) {
        state.visible.value = false
        onAction(request)
    }
}
