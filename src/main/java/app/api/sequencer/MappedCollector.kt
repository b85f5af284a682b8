/*
 * Forwards each menus response as its navigationMenu. A null response is emitted as null, not
 * skipped.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class MappedCollector(
    private val downstream: FlowCollector<NavigationMenuApiResponse?>
): FlowCollector<MenusApiResponse?> {
    override suspend fun emit(value: MenusApiResponse?) {
        downstream.emit(value?.navigationMenu)
    }
}
