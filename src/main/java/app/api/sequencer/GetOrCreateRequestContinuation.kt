package app.api.sequencer

import kotlinx.coroutines.CompletableDeferred

internal suspend fun getOrCreateRequestContinuation(
    deferred: CompletableDeferred<ApiRequestRunner.RawResponse?>,
    apiRequests: ApiRequests,
    requestKey: String
) {
    // If run throws, deferred completes with that exception, so waiters are not left suspended.
    try {
        deferred.complete(apiRequests.requestRunner.run(requestKey))
    } catch (e: Throwable) {
        deferred.completeExceptionally(e)
    }
}
