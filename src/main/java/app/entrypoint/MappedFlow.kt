/*
 * Projects a flow of SiteTheme values to their bottom tab bar themes by wrapping each collector in
 * a mapping collector.
 */
package app.entrypoint

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import theme.BottomTabBarTheme
import theme.SiteTheme

internal class MappedFlow(
    private val upstream: Flow<SiteTheme?>,
) : Flow<BottomTabBarTheme?> {
    override suspend fun collect(collector: FlowCollector<BottomTabBarTheme?>) {
        upstream.collect(MappedCollector(collector))
    }

    private class MappedCollector(
        private val downstream: FlowCollector<BottomTabBarTheme?>,
    ) : FlowCollector<SiteTheme?> {
        override suspend fun emit(value: SiteTheme?) {
            // A null SiteTheme is passed on as null rather than skipped, so downstream sees one
            // emission per upstream value.
            downstream.emit(value?.bottomTabBarTheme)
        }
    }
}
