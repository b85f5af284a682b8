/*
 * When invoked, emits a single Unit on the web view model's messageFlow.
 */
package app.content.viewmodel

class ScrollToTopCoroutine(private val viewModel: WebViewViewModel) {
    suspend operator fun invoke() {
        viewModel.messageFlow.emit(Unit)
    }
}
