/*
 * Forwards the stack size of whichever pipeline is active into a producer channel, switching to
 * the new pipeline's size flow whenever the pipeline state changes.
 */
package app.content

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest

class StackSizeFlowTask(private val collector: ProducerScope<Int>, private val owner: ContentLoader) {

    suspend fun run() {
        val flow = owner.contentManager.pipelineState
        // A newly active pipeline replaces the stack followed before.
        flow.collectLatest(PipelineStackSizeCollector(collector)::emit)
    }

    class PipelineStackSizeCollector(private val collector: ProducerScope<Int>) {

        /**
         * A state with no active pipeline, view model or size flow sends nothing and waits for the
         * next state.
         */
        suspend fun emit(pipelineState: PipelineState) {
            val stackState = activePipeline(pipelineState) ?: return
            val stackSize = stackState.viewModel?.stackSize ?: return
            stackSize.collect(StackSizeEmitter(collector)::emit)
        }

        class StackSizeEmitter(private val collector: ProducerScope<Int>) {

            suspend fun emit(size: Int) {
                // Suspends while the channel is full.
                collector.send(size)
            }
        }
    }
}
