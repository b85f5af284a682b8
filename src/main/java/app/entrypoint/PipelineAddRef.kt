/*
 * Adds a content request at the pipeline's current index and returns the pipeline's result.
 */
package app.entrypoint

import app.content.ContentRequest
import app.content.ContentPipelineManager

internal class PipelineAddRef(private val pipeline: ContentPipelineManager) {

    operator fun invoke(request: ContentRequest) = pipeline.addContentRequestToPipelineAtCurrentIndex(request)
}
