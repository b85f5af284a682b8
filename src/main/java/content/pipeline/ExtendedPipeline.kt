/*
 * A pipeline that carries one more MutableRenviTro, extraInfo, beside the optional
 * contentRequestInfo; the other arguments go to PipelineBase unchanged.
 */
package content.pipeline

import app.content.WebRequestObserver
import app.renvitro.MutableRenviTro
import content.stack.ContentStack

class ExtendedPipeline internal constructor(
  val extraInfo: MutableRenviTro,
  intake: ContentRequestIntake,
  viewModel: ContentStack,
  javaScriptPostInterceptHelper: WebRequestObserver,
  contentRequestInfo: MutableRenviTro?,
) : PipelineBase(intake, viewModel, javaScriptPostInterceptHelper, contentRequestInfo)
