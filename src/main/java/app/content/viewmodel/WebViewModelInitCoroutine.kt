/*
 * Starts two collectors in the given scope, each running until that scope is cancelled. One
 * reports each title to onUrlLoaded when shouldLoad accepts the request; the other copies
 * navigation state into the browser control.
 */
package app.content.viewmodel

import androidx.lifecycle.asFlow
import content.pipeline.PipelineBase
import app.web.WebViewNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class WebViewModelInitCoroutine(
    private val webViewModel : WebViewViewModel,
    private val shouldLoad : (PipelineBase) -> Boolean,
    private val request : PipelineBase,
    private val onUrlLoaded : suspend (String) -> Unit,
    private val browserControlViewModel : InternalBrowserControlViewModel,
) {

    operator fun invoke(
        coroutineScope : CoroutineScope,
    ) {
        // invoke returns at once; both loops run as child jobs of coroutineScope.
        coroutineScope.launch {
            // asFlow emits the current title first, so a title already set triggers a call too;
            // shouldLoad is checked again on every emission.
            webViewModel.title.asFlow().collect(object : FlowCollector<String> {
                override suspend fun emit(value: String) {
                    if (shouldLoad(request)) {
                        onUrlLoaded.invoke(value)
                    }
                }
            })
        }

        //configure callbacks so that the internal browser control
        //has the correct status as we navigate within the app.
        coroutineScope.launch {
            // Each new navigation value refreshes the back, forward and loading flags; isLoading
            // takes the isReloadable result.
            webViewModel.pageSettings.asFlow()
                .collect(object : FlowCollector<WebViewNavigation> {
                    override suspend fun emit(value: WebViewNavigation) {
                        browserControlViewModel.canGoBack.value = value.canGoBack()
                        browserControlViewModel.canGoForward.value = value.canGoForward()
                        browserControlViewModel.isLoading.value = value.isReloadable()
                    }
                })
        }
    }
}
