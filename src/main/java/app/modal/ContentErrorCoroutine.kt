/*
 * Hands an error to the fragment's content-request error handler, with a callback that dismisses
 * the fragment when its view model's stack size is zero.
 */
package app.modal

import kotlinx.coroutines.CoroutineScope

internal class ContentErrorCoroutine(
    private val fragment: ContentDialogFragment,
    private val error: Throwable
) : suspend (CoroutineScope) -> Unit {
    /** Launched as a coroutine block; the scope is not used. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        fragment.contentRequestErrorHandler.handle(error) {
            if (fragment.contentRequestPipeline.viewModel.stackSize.value == 0)
                fragment.dismiss()
        }
    }
}
