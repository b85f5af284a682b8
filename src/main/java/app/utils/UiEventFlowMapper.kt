package app.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every source value gets its own wrapper, so each event can be taken once.
 */
class UiEventFlowMapper(private val source: Flow<Any?>) : Flow<OnceValue<Any ?>> {

    override suspend fun collect(collector: FlowCollector<OnceValue<Any ?>>) {
        //Pass all values into a new once value
        source.collect { value -> collector.emit(OnceValue(value)) }
    }
}
