/*
 * Narrows a result flow to one request code: collect routes upstream values through a
 * FilteringCollector, which forwards matching results downstream.
 */
package app.web

import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the results whose request code matches.
class ActivityResultFilter(
    val upstream: Flow<ActivityResult>,
    val requestCode: Int
) : Flow<ActivityResult> {

    class FilteringCollector(
        val downstream: FlowCollector<ActivityResult>,
        val requestCode: Int
    ) : FlowCollector<ActivityResult> {
        override suspend fun emit(value: ActivityResult) {
            // Results with any other code are dropped, not buffered, so they never reach this
            // downstream collector.
            if (value.requestCode == requestCode) {
                downstream.emit(value)
            }
        }
    }

    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        upstream.collect(
            FilteringCollector(collector, requestCode)
        )
    }
}
