package app.api.sequencer

import kotlinx.coroutines.CompletableDeferred

internal suspend fun getOrCreateRequestContinuation(
    deferred: CompletableDeferred<ApiRequestRunner.RawResponse?>,
    apiRequests: ApiRequests,
    requestKey: String
) {
    // If run throws, deferred is never completed and waiters stay suspended.
    val response = apiRequests.requestRunner.run(requestKey)
    deferred.complete(response)
}
