/*
 * Turns a stream of site config responses into booleans: true when no config is present or when
 * the config sets siteHomeHasTopNavBar.
 */
package app.content

import app.api.sequencer.SiteConfigApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedBooleanFlow(val source: Flow<SiteConfigApiResponse?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(Collector(collector))
    }

    class Collector(private val mapped: FlowCollector<Boolean>) : FlowCollector<SiteConfigApiResponse?> {
        override suspend fun emit(value: SiteConfigApiResponse?) {
            // Null counts as true, so a missing config keeps the top nav bar.
            mapped.emit(value == null || value.siteHomeHasTopNavBar)
        }
    }
}
