package app.content

/** After a login: every pipeline but the active one loads its current content again. */
class RefreshInactivePipelinesJob(private val manager: ContentPipelineManager) {
    suspend fun invoke() {
        val state = manager.pipelinesState.value
        for ((index, pipeline) in state.pipelines.withIndex()) {
            if (index != state.activePipelineIndex) {
                manager.requestPipelineRefresh(pipeline, false)
            }
        }
    }
}

/** After a logout: every pipeline goes back to its root content, and the first tab is active. */
class ResetPipelinesJob(private val manager: ContentPipelineManager) {
    suspend fun invoke() {
        manager.refreshAllToRootContent()
    }
}
