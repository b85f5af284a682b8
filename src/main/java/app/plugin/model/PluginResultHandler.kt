/*
 * Groups a coroutine scope with success and failure callbacks, and each callback receives a
 * content config holder.
 */
package app.plugin.model

import app.content.ContentConfigHolder
import kotlinx.coroutines.CoroutineScope

class PluginResultHandler(
    val coroutineScope: CoroutineScope,
    val onSuccess: (ContentConfigHolder) -> Unit,
    val onFailure: (ContentConfigHolder) -> Unit,
)
