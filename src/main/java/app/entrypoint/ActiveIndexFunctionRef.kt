/*
 * Adapts a ContentPipelineManager into an Int callback that forwards each index to
 * updateActiveIndex.
 */
package app.entrypoint

import app.content.ContentPipelineManager

private class ActiveIndexFunctionRef(
    private val receiver: ContentPipelineManager,
) : Function1<Int, Unit> {
    override fun invoke(activeIndex: Int) {
        receiver.updateActiveIndex(activeIndex)
    }
}
