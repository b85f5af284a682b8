/*
 * Turns a flow of site themes into a flow of browser control themes. Collecting this flow collects
 * the upstream directly, and each emitted theme is passed on as its internalBrowserControlTheme.
 */
package app.content.viewmodel

import theme.InternalBrowserControlTheme
import theme.SiteTheme

private class MappedFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<SiteTheme?>,
) : kotlinx.coroutines.flow.Flow<InternalBrowserControlTheme?> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<InternalBrowserControlTheme?>,
    ) {
        upstream.collect(MappingCollector(collector))
    }

    // Passes each upstream theme's browser control theme on to the downstream collector
    private class MappingCollector(
        private val collector: kotlinx.coroutines.flow.FlowCollector<InternalBrowserControlTheme?>,
    ) : kotlinx.coroutines.flow.FlowCollector<SiteTheme?> {
        override suspend fun emit(value: SiteTheme?) {
            // A null theme is emitted as null, not skipped.
            collector.emit(value?.internalBrowserControlTheme)
        }
    }
}
