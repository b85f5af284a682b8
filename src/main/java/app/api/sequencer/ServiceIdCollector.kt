/*
 * Sends each incoming string as a request through apiSequencer.runRequest, with a new
 * SiteConfigParser each time. Only non-null site config results are forwarded.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class ServiceIdCollector(
    private val downstream: FlowCollector<SiteConfigApiResponse>,
    private val apiSequencer: ApiSequencer
): FlowCollector<String> {
    override suspend fun emit(value: String) {
        val result = apiSequencer.runRequest(value, SiteConfigParser(apiSequencer))
        if (result != null) this.downstream.emit(result)
    }
}
