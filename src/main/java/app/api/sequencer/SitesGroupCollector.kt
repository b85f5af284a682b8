/*
 * Requests each incoming string with the sequencer's nested LocateSiteParser and emits the parsed
 * locate-site response. A null result returns early, so nothing is emitted for that string.
 */
package app.api.sequencer

import app.api.sequencer.ApiSequencer.LocateSiteParser
import kotlinx.coroutines.flow.FlowCollector

class SitesGroupCollector(
    private val downstream: FlowCollector<LocateSiteApiResponse>,
    private val apiSequencer: ApiSequencer
): FlowCollector<String> {
    override suspend fun emit(value: String) {
        downstream.emit(
            apiSequencer.runRequest(value, LocateSiteParser) ?: return
        )
    }
}
