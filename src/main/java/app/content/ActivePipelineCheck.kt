package app.content

import content.pipeline.PipelineBase

private class ActivePipelineCheck(
	private val controller: ContentPipelineController
) : (PipelineBase) -> Boolean {
	/**
	 * True only when the pipeline equals the active one for the current state.
	 */
	override fun invoke(contentPipeline: PipelineBase): Boolean =
		getActivePipeline(controller.pipelineState.value) == contentPipeline
}
