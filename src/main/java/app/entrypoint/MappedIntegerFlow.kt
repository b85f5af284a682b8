/*
 * Cold flow mapping each upstream theme to a top bar background color; each collect collects
 * upstream anew through MappedIntegerFlowCollector.
 */
package app.entrypoint

import theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedIntegerFlow(private val upstream: Flow<SiteTheme?>) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(MappedIntegerFlowCollector(collector))
    }
}
