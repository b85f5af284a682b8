/*
 * Holds a URL so that invoking the object hands it to the view model's downloadRequester.
 */
package app.content.viewmodel

class RequestDownloadCoroutine(private val viewModel: WebViewViewModel, private val url: String) {
    suspend operator fun invoke() {
        viewModel.downloadRequester(url)
    }
}
