/*
 * Turns a LoginUrl flow into a flow of login URL strings; each collect collects upstream anew via
 * MappedStringFlowCollector.
 */
package app.entrypoint

import biometric.LoginUrl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedStringFlow(private val upstream: Flow<LoginUrl?>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(MappedStringFlowCollector(collector))
    }
}
