/*
 * Turns a flow of strings into locate-site responses. Collecting it passes the upstream strings
 * through SitesGroupCollector, so requests run one after another in upstream order.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SitesGroupFlow(
    private val upstream: Flow<String>,
    private val apiSequencer: ApiSequencer
): Flow<LocateSiteApiResponse> {
    override suspend fun collect(collector: FlowCollector<LocateSiteApiResponse>) {
        upstream.collect(SitesGroupCollector(collector, apiSequencer))
    }
}
