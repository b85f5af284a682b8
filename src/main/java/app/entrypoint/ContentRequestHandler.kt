/*
 * Callback that queues a WebContentRequest into the content processor's pipeline at the given
 * index, always passing true as the final flag.
 */
package app.entrypoint

import app.content.WebContentRequest

private class ContentRequestHandler(
    private val owner: EntryPointDependenciesImpl,
) : Function2<Int, WebContentRequest, Unit> {
    override fun invoke(
        pipelineIndex: Int,
        contentRequest: WebContentRequest,
    ) {
        owner.contentProcessor.addContentRequestToPipeline(pipelineIndex, contentRequest, true)
    }
}
