package app.content.viewmodel

import app.web.PageData

class ClearErrorCoroutine(
    private val pageData: PageData?,
    private val webViewModel : WebViewViewModel
) {

    /**
     * A null pageData leaves the loading flag unchanged.
     */
    suspend operator fun invoke() {
        //once we have page data make sure we clear the loading indicator.
        pageData?.let {
            webViewModel.loading.value = false
        }
    }
}
