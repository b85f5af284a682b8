package app.content

import e9.c_2
import kotlinx.coroutines.channels.ProducerScope

class StackSizeFlowTask(private val collector: ProducerScope<Int>, private val owner: ContentLoader) {

    suspend fun run() {
        val flow = owner.contentManager.pipelineState
        c_2.w(flow, PipelineStackSizeCollector(collector)::emit)
    }

    class PipelineStackSizeCollector(private val collector: ProducerScope<Int>) {

        suspend fun emit(pipelineState: PipelineState) {
            // States without a stack, or a stack without a view model, are skipped, not sent.
            val stackState = androidx.activity.l_2.x(pipelineState) ?: return
            val stackSize = stackState.viewModel?.stackSize ?: return
            c_2.w(stackSize, StackSizeEmitter(collector)::emit)
        }

        class StackSizeEmitter(private val collector: ProducerScope<Int>) {

            suspend fun emit(size: Int) {
                // send suspends while the channel is full, holding back collection.
                collector.send(size)
            }
        }
    }
}
