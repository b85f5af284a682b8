/*
 * Predicate that is true only when the given pipeline equals the active pipeline derived from the
 * controller's current pipeline state.
 */
package app.content

import content.pipeline.PipelineBase

internal class ActivePipelineCheck(
	private val controller: ContentPipelineController
) : (PipelineBase) -> Boolean {
	override fun invoke(contentPipeline: PipelineBase): Boolean =
		activePipeline(controller.pipelineState.value) == contentPipeline
}
