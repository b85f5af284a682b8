/*
 * Turns a flow of strings into site config responses. Collecting it wraps the collector in
 * ServiceIdCollector, so each string makes one request, in order.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServiceIdFlow(
    private val upstream: Flow<String>,
    private val apiSequencer: ApiSequencer
): Flow<SiteConfigApiResponse> {
    override suspend fun collect(collector: FlowCollector<SiteConfigApiResponse>) {
        upstream.collect(ServiceIdCollector(collector, apiSequencer))
    }
}
