package app.content

import content.pipeline.ExtendedPipeline

/**
 * The pipeline at the state's active index, or null when there is none (the index is -1 before
 * any pipeline is set).
 */
fun activePipeline(state: PipelineState): ExtendedPipeline? =
    state.pipelines.getOrNull(state.activePipelineIndex)
