package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each ApiResult to the HelloApiResponse it carries once the request is done
class MapFlow3(private val flow: Flow<ApiResult<*>?>) : Flow<HelloApiResponse?> {
    /**
     * Every upstream value produces one emission; anything other than a DoneResult, null included,
     * comes out as null.
     */
    override suspend fun collect(collector: FlowCollector<HelloApiResponse?>) {
        flow.collect(object : FlowCollector<ApiResult<*>?> {
            override suspend fun emit(value: ApiResult<*>?) {
                val done = value as? DoneResult<*>
                // The cast is unchecked, so a done payload that is not a HelloApiResponse throws
                // here.
                collector.emit(done?.endpointData as HelloApiResponse?)
            }
        })
    }
}
