/*
 * Turns a flow of strings into sites responses. When collect is called, each upstream string is
 * requested in turn through SitesCollector.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SitesFlow(
    private val upstream: Flow<String>,
    private val apiSequencer: ApiSequencer
): Flow<SitesApiResponse> {
    override suspend fun collect(collector: FlowCollector<SitesApiResponse>) {
        upstream.collect(SitesCollector(collector, apiSequencer))
    }
}
