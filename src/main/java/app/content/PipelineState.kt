/*
 * Snapshot of all pipelines, the active one's index, and a login hash.
 */
package app.content

import content.pipeline.ExtendedPipeline

data class PipelineState(
    val pipelines: List<ExtendedPipeline>,
    val activePipelineIndex: Int,
    val loginStateHash: String? = null,
)
