/*
 * Turns one content-stack entry into shown content. Native content is tried first; otherwise a web
 * entry is fetched over HTTP while a progress message shows, and the response is classified by
 * mime type and status code. Unsupported types go to the fallback handler, and some custom status
 * codes re-route into the pipeline intake or the error handler. Displayable responses are recorded
 * on the stack view model, then a WebRequestHandler is launched on the main-dispatched scope to
 * render them. execute adapts runContentRequest for callers whose link callback accepts only
 * non-null links.
 */
package app.content

import android.view.ViewGroup
import app.auth.HttpRequestParams
import app.auth.HttpRequestRunnerFactory
import app.auth.run
import app.content.error.NetworkErrorHandler
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.WebContentViewModelDependencies as WebContentViewModelCreator
import app.http.getMimeType
import app.http.hasRedirect
import app.http.raw
import app.renvitro.RenviTroCreator
import app.network.HttpResponse
import app.resources.ResourceProvider
import app.snackbar.TransientMessageHelper
import content.nativecontent.NativeContent
import content.pipeline.PipelineBase as Pipeline
import content.stack.ContentEntryWithState
import content.stack.StackEntry
import edu.sfsu.m.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Manages the lifecycle of HTTP requests.
 * Handles request execution, error handling, and response processing.
 */
class ContentRequestRunner(
    coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val httpRequestRunner: HttpRequestRunnerFactory,
    val transientMessageHelper: TransientMessageHelper,
    val webContentViewModelCreator: WebContentViewModelCreator,
    val contentRequestErrorHandler: NetworkErrorHandler,
    val fallbackHandler: (WebContentRequest) -> Unit,
    val nativeContentViewModelFactory: suspend (stackEntry: StackEntry) -> NativeContent?,
) {
    /**
     * Adds the main dispatcher to the supplied scope, so the error handler and WebRequestHandler
     * run on the main thread while still being cancelled with the supplied scope's job.
     */
    val scope: CoroutineScope = coroutineScope + Dispatchers.Main

    /**
     * Executes an HTTP request and returns the response.
     */
    suspend fun executeRequest(
        request: WebContentRequest,
    ): HttpResponse {
        val updatingSnackbarMessage = transientMessageHelper.show(
            TransientMessageHelper.Config(
                resourceProvider.getString(R.string.common_updating),
                isProgress = true,
            )
        )

        // The finally block dismisses the progress message even when the request throws; the
        // exception still propagates to the caller.
        val response = try {
            httpRequestRunner.run(request.requestParams)
        } finally {
            updatingSnackbarMessage.dismiss()
        }

        return response
    }

    /**
     * Handles native content requests.
     */
    suspend fun handleNativeContent(
        nativeContent: NativeContent,
        viewModel: ContentViewModel,
        onLinkClicked: suspend (referringLink: String) -> Unit,
        stackEntry: StackEntry,
        pipeline: Pipeline,
    ) {
        // The items are shown first and the stack is told about the entry's key, then the link
        // callback receives the native item's URL.
        viewModel.items.value = nativeContent.menuItemViewModel
        pipeline.stackViewModel
            .onContentRequest(stackEntry.key)
        onLinkClicked(nativeContent.contentItem.url)
    }

    /**
     * Handles the response from an HTTP request.
     * @return True if the response was handled, false otherwise
     */
    suspend fun handleResponse(
        contentRequest: WebContentRequest,
        response: HttpResponse,
        pipeline: Pipeline,
        onHandled: () -> Unit,
    ): Boolean {
        val contentTypeStr = response.getMimeType()
        // This is a shadowing var so the redirect branch can replace the request that gets
        // recorded on the stack.
        var contentRequest = contentRequest

        // Content types that can't be shown in the web view go to the fallback handler
        val isUnsupportedContentType = if (contentTypeStr == null) {
            false
        } else if (contentTypeStr == "text/calendar") {
            true
        } else {
            val supportedTypes = setOf("application/xml", "application/javascript", "application/json")
            val supportedPrefixes = setOf("text/", "image/", "font/", "application/x-")
            when {
                contentTypeStr in setOf("text/csv") -> true
                contentTypeStr in supportedTypes -> false
                else -> supportedPrefixes.none { contentTypeStr.startsWith(it) }
            }
        }
        // An unsupported type returns false before the status code is looked at.
        if (isUnsupportedContentType) {
            fallbackHandler(contentRequest)
            return false
        }

        val isHandled = when (response.statusCode) {
            // The Location header is turned into a new request for the pipeline intake. If the
            // header is missing or RenviTroCreator.create returns null, return@let leaves only the
            // lambda, so nothing is accepted but the result is still true.
            600 -> {
                response.headers["Location"]?.let {
                    val contentRequest = WebContentRequest(
                        renviTro = RenviTroCreator.create(it) ?: return@let,
                        requestParams = HttpRequestParams(it),
                    )

                    pipeline.intake.accept(contentRequest)
                }
                true
            }
            601 -> {
                // The error handler is launched without waiting, so true is returned before it
                // finishes.
                scope.launch {
                    contentRequestErrorHandler.handleError()
                }
                true
            }
            603 -> false
            else -> {
                // 4xx and 5xx responses are treated as displayable, so error pages reach the web
                // view. Any other code that isSuccessful rejects yields false.
                if (response.isSuccessful || response.statusCode in 400..599) {
                    if (response.hasRedirect()) {
                        // After a redirect, the request is rebuilt from the final request URL so
                        // the stack records where the response actually came from. The !! throws
                        // if RenviTroCreator cannot build from that URL.
                        val redirectUrl = response.request.url.raw
                        contentRequest = contentRequest.copy(
                            renviTro = RenviTroCreator.create(redirectUrl)!!,
                            requestParams = HttpRequestParams(redirectUrl),
                        )
                    }

                    // The stack is updated before onHandled, so the entry exists before rendering
                    // is launched.
                    pipeline.stackViewModel.onContentRequest(contentRequest)
                    onHandled()
                    true
                } else {
                    false
                }
            }
        }

        return isHandled
    }

    /**
     * Runs a web content request, handling response processing.
     * @return True if the response was handled, false otherwise
     */
    suspend fun handleWebRequest(
        stackEntryWithState: ContentEntryWithState,
        viewModel: ContentViewModel,
        pipeline: Pipeline,
        isActivePipeline: (Pipeline) -> Boolean,
        getFullScreenViewContainer: () -> ViewGroup?,
        onLinkClicked: suspend (referringLink: String?) -> Unit,
    ): Boolean {
        val request = stackEntryWithState.request
        val response = executeRequest(
            request = request,
        )

        // onHandled is not a suspend function, so rendering is launched on the scope.
        // WebRequestHandler therefore runs after this method has already returned its result.
        val isHandled = handleResponse(
            contentRequest = request,
            response = response,
            pipeline = pipeline,
            onHandled = {
                scope.launch {
                    WebRequestHandler(
                        webContentViewModelCreator,
                        scope,
                        viewModel,
                        response,
                        stackEntryWithState,
                        pipeline,
                        request,
                        isActivePipeline,
                        onLinkClicked = onLinkClicked,
                        getFullScreenView = getFullScreenViewContainer,
                    ).handleResponse()

                }
            }
        )

        return isHandled
    }

    /**
     * Runs a content request, handling both native and web content.
     * @return True if the request was handled, false otherwise
     */
    suspend fun runContentRequest(
        stackEntry: StackEntry,
        viewModel: ContentViewModel,
        pipeline: Pipeline,
        isActivePipeline: (Pipeline) -> Boolean,
        getFullScreenViewContainer: () -> ViewGroup?,
        onLinkClicked: suspend (referringLink: String?) -> Unit,
    ): Boolean {
        // Check for native content first
        val nativeContent = nativeContentViewModelFactory(stackEntry)
        // Native content takes priority, and its presence alone counts as handled.
        if (nativeContent != null) {
            handleNativeContent(
                nativeContent = nativeContent,
                viewModel = viewModel,
                onLinkClicked = onLinkClicked,
                stackEntry = stackEntry,
                pipeline = pipeline,
            )

            return true
        }

        // Only entries that carry a request can be fetched over HTTP.
        if (stackEntry is ContentEntryWithState) {
            return handleWebRequest(
                stackEntryWithState = stackEntry,
                viewModel = viewModel,
                pipeline = pipeline,
                isActivePipeline = isActivePipeline,
                getFullScreenViewContainer = getFullScreenViewContainer,
                onLinkClicked = onLinkClicked,
            )
        }

        // Entries that are neither native nor ContentEntryWithState are reported as unhandled.
        return false
    }

    /**
     * [runContentRequest] under the name the content dialog calls, whose link callback takes only
     * non-null links.
     */
    suspend fun execute(
        stackEntry: StackEntry,
        viewModel: ContentViewModel,
        pipeline: Pipeline,
        isActivePipeline: (Pipeline) -> Boolean,
        getFullScreenViewContainer: () -> ViewGroup?,
        onLinkClicked: suspend (referringLink: String) -> Unit,
    ): Boolean = runContentRequest(stackEntry, viewModel, pipeline, isActivePipeline, getFullScreenViewContainer) {
        // Null links from the web path are dropped rather than forwarded.
        it?.let { link -> onLinkClicked(link) }
    }
}
