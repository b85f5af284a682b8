package app.content

import app.auth.HttpRequestParams
import content.pipeline.ExtendedPipeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The name the pipeline-state writers use for the same object. */
typealias ContentStateStore = ContentPipelineManager

/** A web or native content request, as the pipelines take it. */
typealias ContentRequest = ContentConfigHolder

/**
 * Holds the tab pipelines and which one is active, and hands content requests to a pipeline's
 * intake. ContentPipelineController collects [pipelineState] to show and run the pipelines.
 */
class ContentPipelineManager(
    val scope: CoroutineScope,
) {
    /** No pipelines and no active index until the first hello response builds them. */
    val _pipelineState: MutableStateFlow<PipelineState> = MutableStateFlow(PipelineState(emptyList(), -1))

    val pipelinesState: StateFlow<PipelineState>
        get() = _pipelineState

    /** The same state, under the names the content loader's collectors read. */
    val stackContents: StateFlow<PipelineState>
        get() = _pipelineState

    val pipelineState: Flow<PipelineState>
        get() = _pipelineState

    /** Makes the pipeline at [activeIndex] the active one; the pipelines are kept. */
    fun updateActiveIndex(activeIndex: Int) {
        _pipelineState.update { it.copy(activePipelineIndex = activeIndex) }
    }

    /** Loads [request] in the active pipeline. */
    fun loadContent(request: ContentRequest) = addContentRequestToPipelineAtCurrentIndex(request)

    fun addContentRequestToPipelineAtCurrentIndex(request: ContentRequest) =
        addContentRequestToPipeline(pipelinesState.value.activePipelineIndex, request, false)

    /**
     * Hands [request] to the intake of the pipeline at [index] (nothing happens when there is no
     * such pipeline); [activate] also makes that pipeline the active one.
     */
    fun addContentRequestToPipeline(index: Int, request: ContentRequest, activate: Boolean) {
        val pipeline = pipelinesState.value.pipelines.getOrNull(index) ?: return
        if (activate) {
            updateActiveIndex(index)
        }
        pipeline.intake.handle(request)
    }

    /**
     * Makes the pipeline at [index] active. With [clearStack] its stack goes back to its root
     * content, when it is above the root or when [reload] asks for the root to load again.
     */
    suspend fun loadRootContent(index: Int, clearStack: Boolean, reload: Boolean) {
        updateActiveIndex(index)
        val pipeline = pipelinesState.value.pipelines.getOrNull(index) ?: return
        if (clearStack && (reload || pipeline.viewModel.stackSize.value != 1)) {
            requestPipelineRefresh(pipeline, true)
        }
    }

    /**
     * Loads [pipeline]'s content again: its root content replacing the whole stack when [toRoot],
     * otherwise the content at the top of its stack.
     */
    suspend fun requestPipelineRefresh(pipeline: ExtendedPipeline, toRoot: Boolean) {
        val request = if (toRoot) {
            val root = pipeline.contentRequestInfo ?: return
            WebContentRequest(
                root,
                HttpRequestParams(root.externalUrl ?: return),
                contentStackManipulation = ContentEvent.RefreshEvent
            )
        } else {
            pipeline.viewModel.stackContents.value.lastOrNull()
        } ?: return
        pipeline.intake.handle(request)
    }
}
