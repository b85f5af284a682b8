/*
 * Runs a request for each string, parsed by SitesResponseParser, and emits the result. The elvis
 * return skips null results, so nothing is emitted for them.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class SitesCollector(
    private val downstream: FlowCollector<SitesApiResponse>,
    private val apiSequencer: ApiSequencer
): FlowCollector<String> {
    override suspend fun emit(value: String) {
        downstream.emit(
            apiSequencer.runRequest(value, SitesResponseParser) ?: return
        )
    }
}
