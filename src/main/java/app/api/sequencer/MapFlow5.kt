/*
 * Collects the menu-response flow only when downstream collects, re-emitting each response's user
 * menu in the same order.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each MenusApiResponse to its user menu
class MapFlow5(private val flow: Flow<MenusApiResponse?>) : Flow<UserMenuApiResponse?> {
    override suspend fun collect(collector: FlowCollector<UserMenuApiResponse?>) {
        flow.collect(object : FlowCollector<MenusApiResponse?> {
            override suspend fun emit(value: MenusApiResponse?) {
                // A null response emits null instead of being skipped, so emissions match upstream
                // one to one.
                collector.emit(value?.userMenu)
            }
        })
    }
}
