package content.stack

import app.content.WebContentRequest
import app.content.viewmodel.WebContentViewModel
import kotlinx.coroutines.CoroutineScope

class ContentEntryWithState (
    val contentRequest: WebContentRequest,
    scope: CoroutineScope
) : StackEntry(contentRequest, scope) {

    /**
     * Stays null until a state is handed over for this request.
     */
    var pendingState: WebContentViewModel? = null

    /**
     * Keyed by its request, as ContentEntry is.
     */
    override val key
        get() = contentRequest

    /** The request this entry was made for, under the name the content runner reads. */
    val request: WebContentRequest
        get() = contentRequest
}
