package app.content

import app.content.viewmodel.ViewContainerUpdater
import app.javascript.JavascriptPostIntercept
import android.view.ViewGroup
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.InternalBrowserControlViewModel
import app.content.viewmodel.InternalBrowserInitCoroutine
import app.content.viewmodel.ViewModelFactoryLambda
import app.content.viewmodel.WebContentViewModel
import app.content.viewmodel.WebContentViewModelDependencies
import app.content.viewmodel.WebViewModelInitCoroutine
import app.content.viewmodel.WebViewViewModel
import app.network.HttpResponse
import app.util.WebContentCoroutine
import app.web.ContentWebViewClient
import app.web.WebContentChromeClient
import content.pipeline.PipelineBase
import content.stack.ContentEntryWithState
import content.stack.updateNavigationParentOfCurrentContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a fetched page in its tab. The body becomes the site of a new WebViewViewModel, which
 * WebPageBinding loads with loadDataWithBaseURL; with its browser controls it is wrapped in a
 * WebContentViewModel that the stack entry keeps and the content pane shows. The view models live
 * in the stack entry's scope, so they end when the entry leaves the stack.
 */
class WebRequestHandler(
    private val dependencies: WebContentViewModelDependencies,
    private val scope: CoroutineScope,
    private val viewModel: ContentViewModel,
    private val response: HttpResponse,
    private val stackEntry: ContentEntryWithState,
    private val pipeline: PipelineBase,
    private val request: WebContentRequest,
    private val isActivePipeline: (PipelineBase) -> Boolean,
    private val onLinkClicked: suspend (String?) -> Unit,
    private val getFullScreenView: () -> ViewGroup?,
) {
    /** Runs on the main thread; the body is read on the IO dispatcher. */
    suspend fun handleResponse() {
        val site = withContext(Dispatchers.IO) { WebContentCoroutine(response.response)() }
        val entryScope = stackEntry.scope
        val makeActions = ViewModelFactoryLambda(dependencies, entryScope)
        val webViewModel = WebViewViewModel(
            entryScope, site, dependencies.siteTheme, dependencies.cachedPageUpdates,
            dependencies.updatedContentMessageRequests, dependencies.resourceProvider,
            dependencies.transientMessageHelper, pipeline.intake::handle, dependencies.onPageRequested, makeActions,
        )
        // The page's form posts reach the pipeline's observer through the 'interception' interface.
        webViewModel.errorState.value = JavascriptPostIntercept(pipeline.javaScriptPostInterceptHelper)
        webViewModel.siteState.value = ContentWebViewClient(
            pipeline.javaScriptPostInterceptHelper, { makeActions(webViewModel) }, pipeline.intake::handle,
        ) { navigationParent ->
            // Called off the main thread when a form POST names its navigation parent.
            scope.launch { updateNavigationParentOfCurrentContent(pipeline.stackViewModel, navigationParent) }
        }
        webViewModel.chromeClient.value = WebContentChromeClient(
            entryScope, dependencies.resourceProvider, dependencies.activityLifecycleMonitor,
            dependencies.activityResult, ViewContainerUpdater(dependencies, getFullScreenView),
        )
        val browserControls = InternalBrowserControlViewModel(dependencies.siteTheme.map { it.internalBrowserControlTheme })
        WebViewModelInitCoroutine(webViewModel, isActivePipeline, pipeline, onLinkClicked, browserControls)(entryScope)
        entryScope.launch { InternalBrowserInitCoroutine(browserControls, webViewModel, dependencies)() }

        val content = WebContentViewModel(webViewModel, browserControls, request.renviTro)
        stackEntry.pendingState = content
        viewModel.items.value = content
    }
}
