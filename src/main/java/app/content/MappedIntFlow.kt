/*
 * Turns a stream of pipeline states into the number of pipelines each state holds, emitting one
 * count per state, repeats included.
 */
package app.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedIntFlow(val source: Flow<PipelineState>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(Collector(collector))
    }

    class Collector(private val mapped: FlowCollector<Int>) : FlowCollector<PipelineState> {
        override suspend fun emit(value: PipelineState) {
            mapped.emit(value.pipelines.size)
        }
    }
}
