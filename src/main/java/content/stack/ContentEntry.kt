/*
 * A stack entry for a native content request, keyed by the request itself.
 */
package content.stack

import app.content.NativeContentRequest
import kotlinx.coroutines.CoroutineScope

internal class ContentEntry(
    val contentRequest: NativeContentRequest,
    scope: CoroutineScope,
) : StackEntry(contentRequest, scope) {

    override val key
        get() = contentRequest
}
