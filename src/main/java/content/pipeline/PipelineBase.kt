package content.pipeline

import app.content.WebRequestObserver
import app.renvitro.MutableRenviTro
import content.stack.ContentStack

/**
 * This only holds the intake, stack and helpers that a pipeline shares.
 */
open class PipelineBase internal constructor(
  val intake: ContentRequestIntake,
  val viewModel: ContentStack,
  val javaScriptPostInterceptHelper: WebRequestObserver,
  val contentRequestInfo: MutableRenviTro?
) {
  /** The pipeline's stack, under the name the content runner reads. */
  val stackViewModel: ContentStack
    get() = viewModel
}
