/*
 * Emits the pipelines and start index as the store's new pipeline state.
 */
package app.content

import content.pipeline.ExtendedPipeline

internal suspend fun updateConfigs(manager: ContentStateStore, configs: List<ExtendedPipeline>, startIndex: Int) {
    manager._pipelineState.emit(PipelineState(configs, startIndex))
}
