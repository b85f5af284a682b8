/*
 * Reloads root content for pipeline 0 with both flags true, then asks each pipeline other than the
 * active one to refresh.
 */
package app.content

suspend fun ContentPipelineManager.refreshAllToRootContent() {
    loadRootContent(0, true, true)
    for ((i, pipeline) in pipelinesState.value.pipelines.withIndex()) {
        if (i != pipelinesState.value.activePipelineIndex) {
            requestPipelineRefresh(pipeline, true)
        }
    }
}

suspend fun ContentPipelineManager.switchActiveIndex(index: Int, clearStack: Boolean) {
    loadRootContent(index, clearStack, false)
}
