/*
 * Forwards only LocateSiteApiResponse values from an untyped flow to a typed collector and drops
 * everything else.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class FilterIsInstanceCollector<T>(val upstream: FlowCollector<T>) : FlowCollector<Any?> {
        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            if (value is LocateSiteApiResponse) {
                upstream.emit(value as T)
            }
        }
    }
