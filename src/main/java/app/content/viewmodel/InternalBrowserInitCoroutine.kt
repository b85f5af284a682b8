/*
 * Turns browser-control actions into calls on the current page's navigation. invoke collects
 * sharedEvents without end, so it suspends until its coroutine is cancelled. Each action acts on
 * whatever navigation the web view model holds at the moment it arrives, not at the moment
 * collection started.
 */
package app.content.viewmodel

import app.content.viewmodel.InternalBrowserControlViewModel.BrowserControlAction
import app.web.EmptyWebViewNavigation
import kotlinx.coroutines.flow.FlowCollector

class InternalBrowserInitCoroutine(
    private val viewModel : InternalBrowserControlViewModel,
    private val webViewModel : WebViewViewModel,
    private val dependencies : WebContentViewModelDependencies,
) {

    suspend operator fun invoke() {
        val collector: FlowCollector<BrowserControlAction> = object : FlowCollector<BrowserControlAction> {
            override suspend fun emit(value: BrowserControlAction) {
                // Before any page settings exist, EmptyWebViewNavigation receives back, forward
                // and reload.
                val ctr = webViewModel.pageSettings.value ?: EmptyWebViewNavigation
                when (value) {
                    BrowserControlAction.GO_BACK -> ctr.goBack()
                    BrowserControlAction.GO_FORWARD -> ctr.goForward()
                    BrowserControlAction.REFRESH -> ctr.reload()
                    BrowserControlAction.OPEN_IN_EXTERNAL_BROWSER -> {
                        // Nothing happens when no page info or URL is known; otherwise the URL
                        // goes to onLinkClicked.
                        webViewModel.pageInfo.value?.url?.let { url ->
                            dependencies.onLinkClicked(url)
                        }
                    }
                }
            }
        }
        val events = viewModel.sharedEvents
        events.collect(collector)
    }
}
