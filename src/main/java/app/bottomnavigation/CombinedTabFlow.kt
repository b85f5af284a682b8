/*
 * Merges per-tab badge flows into one flow of lists, in array order.
 */
package app.bottomnavigation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class CombinedTabFlow(val flows: Array<Flow<BadgeState>>) : Flow<List<BadgeState>> {
    override suspend fun collect(collector: FlowCollector<List<BadgeState>>) {
        // combine emits nothing until every flow has emitted once, then re-emits on each change.
        combine(*flows) { states: Array<BadgeState> -> states.toList() }
            .collect(collector)
    }
}
