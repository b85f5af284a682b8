/*
 * Wraps a downstream collector so that null emissions are swallowed instead of forwarded, even
 * though T stays nullable in the signature.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

// Passes on only non-null values.
class NonNullFilter<T>(private val downstream: FlowCollector<T>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        if(value != null) {
            downstream.emit(value)
        }
    }
}
