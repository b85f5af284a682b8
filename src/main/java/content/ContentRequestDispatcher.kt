package content

import app.content.Condition
import app.content.ContentPipelineManager
import app.content.ContentTabConfiguration
import app.content.WebContentRequest
import app.content.activePipeline
import content.pipeline.ContentRequestPipelineCreator
import content.pipeline.ExtendedPipeline
import content.stack.ContentRequestViewModelLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Hands content requests to the tabs' pipelines: builds a tab's pipeline with the router, keeps
 * the pipelines' state, sends each request to the active pipeline, and goes back in the active
 * pipeline's stack on a back press.
 */
class ContentRequestDispatcher(scope: CoroutineScope, private val router: ContentRequestPipelineCreator) : Condition {
    val manager = ContentPipelineManager(scope)

    /** The tabs' pipelines and which one is active; the pipeline controller runs what it holds. */
    val pendingRequests: Flow<app.content.PipelineState> get() = manager.pipelineState

    fun dispatch(request: WebContentRequest) = manager.loadContent(request)

    /** One tab's pipeline: its root stack, the handler chain whose in-app browser is the modal content, and its intake. */
    fun createPipeline(tab: ContentTabConfiguration, lookup: ContentRequestViewModelLookup): ExtendedPipeline {
        val stack = router.viewModelFactory(true)
        val pair = router.contentRequestSelector(stack)
        val intake = router.createIntake(pair.intakeSource, tab.rootRenviTro)
        router.configContentStackAndContentIntake(stack, intake, lookup)
        return ExtendedPipeline(tab.rootRenviTro, intake, stack, pair.pipelineTarget, tab.rootRenviTro)
    }

    override fun test(): Boolean = activePipeline(manager.stackContents.value)?.stackViewModel?.test() ?: false
}
