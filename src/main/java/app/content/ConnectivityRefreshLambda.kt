package app.content

import app.content.ConnectivitySnackbarViewModel as ConnectivityMessageViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ConnectivityRefreshLambda(
    private val viewModel: ConnectivityMessageViewModel,
    // The completion a compiled suspend lambda takes; Java callers (SnackbarBinding) pass null.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>? = null,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Signals a retry to whatever collects retryChannel; the payload is only Unit.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.retryChannel.emit(Unit)
    }
}
