/*
 * Pairs a request URI with a deferred that takes a String.
 */
package app.api.sequencer

import kotlinx.coroutines.CompletableDeferred

data class HelloRequest(
    val uri: String,
    val completableDeferred: CompletableDeferred<String>
)
