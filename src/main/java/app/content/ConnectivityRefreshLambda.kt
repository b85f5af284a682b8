package app.content

import app.content.ConnectivitySnackbarViewModel as ConnectivityMessageViewModel

internal class ConnectivityRefreshLambda(
    private val viewModel: ConnectivityMessageViewModel
) {
    /**
     * Signals a retry to whatever collects retryChannel; the payload is only Unit.
     */
    suspend operator fun invoke() {
        viewModel.retryChannel.emit(Unit)
    }
}
