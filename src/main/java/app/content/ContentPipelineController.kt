package app.content

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.activity.ActivityLifecycleMonitor
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.content.viewmodel.WebContentViewModel
import app.content.viewmodel.WebViewViewModel
import content.pipeline.ExtendedPipeline
import app.menu.BaseMenuViewModel
import app.navigation.NavigationViewModel
import errors.ErrorHandler
import content.stack.ContentRequestViewModelLookup
import edu.sfsu.m.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Tracks the pipeline state and the web content of the selected tab, and runs
 * content requests for pipelines.
 */
class ContentPipelineController(
    coroutineScope: CoroutineScope,
    pipelineState: Flow<PipelineState>,
    internal val tabbedContentViewModel: TabbedContentViewModel,
    internal val hostProvider: () -> NavigationViewModel,
    private val refreshRequests: Flow<Unit>,
    internal val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val contentRequestRunner: ContentRequestRunner,
    internal val contentRequestErrorHandler: ErrorHandler,
    private val contentRequestViewModelLookup: ContentRequestViewModelLookup
) : Condition {

    /**
     * Same parent scope as the constructor's, but with coroutines dispatched on the main thread.
     */
    private val scope = coroutineScope + Dispatchers.Main

    /** Pipeline state; starts with no pipelines and no active index. */
    val pipelineState: StateFlow<PipelineState> = pipelineState
        .stateIn(coroutineScope, SharingStarted.Eagerly, PipelineState(emptyList(), -1))

    /** The lookup of the pipelines' stack entries, which a new set of pipelines clears. */
    internal val _contentRequestViewModelLookup: ContentRequestViewModelLookup
        get() = contentRequestViewModelLookup

    /** Per-pipeline view models. */
    internal var pipelines: List<PipelineViewModel> = emptyList()

    /**
     * Web view model of the content shown in the selected tab, or null when
     * that content is not web content.
     */
    val contentState: StateFlow<WebViewViewModel?> =
        tabbedContentViewModel.currentPage
            .switchMap { if (it is ContentViewModel) it.items else liveData<BaseMenuViewModel?> { } }
            .asFlow()
            .map { (it as? WebContentViewModel)?.webViewModel }
            .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    init {
        // Each new pipeline state replaces the pages and runs its pipelines; a newer state cancels
        // the runs of the one before.
        this.scope.launch {
            this@ContentPipelineController.pipelineState.collectLatest {
                coroutineScope { PipelineUpdateCoroutine(this@ContentPipelineController, it)(this) }
            }
        }
    }

    internal suspend fun runPipeline(request: ContentConfigHolder, viewModel: PipelineViewModel) {
        // The lookup happens before the loading flag is set, so a lookup failure leaves the flag
        // untouched.
        val stackEntry = contentRequestViewModelLookup.findInCache(request)
        viewModel.isLoadingContent = true
        try {
            // The link callback ignores its argument; the full screen container is looked up each
            // time the runner asks for it.
            contentRequestRunner.runContentRequest(stackEntry, viewModel.contentViewModel, viewModel.pipeline, ActivePipelineCheck(this), FullScreenContainerFunction(this)::invoke, { })
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // The error is handled in the stack entry's scope and not awaited here.
            stackEntry.scope.launch {
                HandleContentErrorLambda(this@ContentPipelineController, e)()
            }
        } finally {
            // Cleared after success or failure, even if the launched error handler is still
            // running.
            viewModel.isLoadingContent = false
        }
    }

    /** Clears and hides the custom view if it has content; returns whether it did. */
    override fun test(): Boolean {
        // With no current activity there is nothing to clear, so the condition is false.
        val activity = activityLifecycleMonitor.currentActivity ?: return false
        val customView = activity.findViewById<ViewGroup?>(R.id.screen_view_model_custom_view)
        if (customView == null) {
            return false
        }
        if (customView.childCount <= 0) {
            return false
        }
        // Views are removed before hiding, so true means the custom view is now both empty and
        // gone.
        customView.removeAllViews()
        customView.visibility = View.GONE
        return true
    }

    /**
     * runPipeline sets isLoadingContent for the duration of the content request.
     */
    data class PipelineViewModel(
        val pipeline: ExtendedPipeline,
        val contentViewModel: ContentViewModel,
        var isLoadingContent: Boolean = false
    )
}
