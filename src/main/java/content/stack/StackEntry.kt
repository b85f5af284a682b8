/*
 * Base type for cached stack entries: a request key and its coroutine scope.
 */
package content.stack

import kotlinx.coroutines.CoroutineScope
import app.content.ContentConfigHolder

sealed class StackEntry(
    open val key: ContentConfigHolder,
    val scope: CoroutineScope,
)
