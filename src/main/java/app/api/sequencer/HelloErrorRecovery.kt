package app.api.sequencer

import kotlinx.coroutines.CoroutineScope

internal class HelloErrorRecovery(
    private val sequencer: ApiSequencer,
    private val error: Throwable,
) {
    /** Reports [error] to the sequencer's content request error handler. */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The second argument is always null here, and scope is not passed on.
        sequencer.contentRequestErrorHandler.handle(error, null)
    }
}
