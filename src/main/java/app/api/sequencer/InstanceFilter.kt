/*
 * Wraps a downstream collector and forwards only values that are HelloApiRequest instances. Every
 * other value is dropped, whatever T is.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class InstanceFilter<T>(
    private val downstream: FlowCollector<T>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        if(value is HelloApiRequest) {
            downstream.emit(value)
        }
    }
}
