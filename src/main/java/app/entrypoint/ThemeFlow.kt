/*
 * Maps a flow of SiteConfigApiResponse to its SiteTheme by wrapping each collector; its output
 * type matches MappedFlow's input.
 */
package app.entrypoint

import app.api.sequencer.SiteConfigApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme

internal class ThemeFlow(
    private val upstream: Flow<SiteConfigApiResponse?>,
) : Flow<SiteTheme?> {
    override suspend fun collect(collector: FlowCollector<SiteTheme?>) {
        upstream.collect(ThemeCollector(collector))
    }

    private class ThemeCollector(
        private val downstream: FlowCollector<SiteTheme?>,
    ) : FlowCollector<SiteConfigApiResponse?> {
        override suspend fun emit(value: SiteConfigApiResponse?) {
            // A null response emits null instead of being dropped, so every upstream value yields
            // exactly one downstream emission.
            downstream.emit(value?.siteTheme)
        }
    }
}
