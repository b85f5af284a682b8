/*
 * Keeps a private mutable shared flow of untyped values and exposes it to collectors only as a
 * read-only shared flow.
 */
package app.plugin.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NativeContentViewModel(private val coroutineScope: CoroutineScope) {

    private val channel = MutableSharedFlow<Any>()

    val flow = channel.asSharedFlow()

}
