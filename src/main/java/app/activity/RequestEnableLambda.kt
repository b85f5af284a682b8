package app.activity

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * The work of the settings button of [EnableLocationServiceRequester]'s dialog: opens the location
 * settings and awaits their result, then clears the pending request and completes [completion].
 */
class RequestEnableLambda(
    private val requester: EnableLocationServiceRequester,
    private val completion: CompletableDeferred<Unit>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requester.requestEnableLocationServiceInSettings()
        requester.pendingResult = null
        completion.complete(Unit)
    }
}
