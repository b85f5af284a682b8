/*
 * Maps a Flow of SiteTheme values to their navigationMenuTheme by wrapping each downstream
 * collector in FlowMapperCollector; null themes pass through as null.
 */
package app.entrypoint

import kotlinx.coroutines.flow.Flow
import theme.NavigationMenuTheme
import theme.SiteTheme
import kotlinx.coroutines.flow.FlowCollector

internal class FlowMapper(
    private val upstream: Flow<SiteTheme?>,
) : Flow<NavigationMenuTheme?> {
    override suspend fun collect(collector: FlowCollector<NavigationMenuTheme?>) {
        upstream.collect(FlowMapperCollector(collector))
    }
}
