/*
 * Maps a flow of menus responses to their navigation menus. Each collector is wrapped in
 * MappedCollector only once collection starts.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<MenusApiResponse?>
): Flow<NavigationMenuApiResponse?> {
    override suspend fun collect(collector: FlowCollector<NavigationMenuApiResponse?>) {
        upstream.collect(MappedCollector(collector))
    }
}
