package app.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps every source value in its own [OnceValue], so each event is taken by one observer only.
 */
class OnceValueFlow<T>(private val source: Flow<T>) : Flow<OnceValue<T>> {

    override suspend fun collect(collector: FlowCollector<OnceValue<T>>) {
        source.collect { value -> collector.emit(OnceValue(value)) }
    }
}
