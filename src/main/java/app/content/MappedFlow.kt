/*
 * Adapts a flow of nullable counts into badge states, mapping each value as it is emitted without
 * buffering.
 */
package app.content

import app.bottomnavigation.BadgeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(private val flow: Flow<Int?>) : Flow<BadgeState> {
    override suspend fun collect(collector: FlowCollector<BadgeState>) {
        flow.collect(MappedCollector(collector))
    }

    private class MappedCollector(private val collector: FlowCollector<BadgeState>) : FlowCollector<Int?> {
        override suspend fun emit(value: Int?) {
            // Example: null or 0 becomes Empty, 5 becomes Count(5), and a negative value also
            // becomes a Count.
            val badgeState = if (value == null || value == 0)
                BadgeState.Empty
            else
                BadgeState.Count(value)
            collector.emit(badgeState)
        }
    }
}
