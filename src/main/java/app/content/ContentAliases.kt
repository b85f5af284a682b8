package app.content

import content.pipeline.ContentRequestIntake
import content.pipeline.ExtendedPipeline
import content.stack.ContentStack
import kotlinx.coroutines.flow.SharedFlow

/** The name the controller's helper functions use for [ContentPipelineController]. */
typealias Multi2 = ContentPipelineController

/** The active tab's pipeline, as the cancelled-login monitor names it. */
typealias ImplWithHtmlRender = ExtendedPipeline

/** A pipeline's content stack, as the cancelled-login monitor names it. */
typealias WebViewFactoryHandle = ContentStack

/** What ContentLoader.buildContentRequests gives for one URL: the tab list loadContentRequests takes. */
typealias AuthFailureHandler = List<ContentTabConfiguration>

/** The active pipeline of this state, or null when there is none. */
fun PipelineState.toRenderContent(): ExtendedPipeline? = activePipeline(this)

/** Every request the intake accepted, in order, under the name the pipeline runner collects. */
val ContentRequestIntake.updates: SharedFlow<ContentConfigHolder>
    get() = flow

/** A request that the offline notice or the secondary viewer loads. */
typealias InternetContentRequest = WebContentRequest
