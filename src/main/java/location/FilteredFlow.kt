/*
 * Re-emits only the activity results whose request code matches the given code. Each collector
 * starts its own collection of the source.
 */
package location

import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlow(
    private val source: Flow<ActivityResult>,
    private val code: Int
) : Flow<ActivityResult> {
    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        // Only results for this request code are passed on.
        source.collect { result ->
            if (result.requestCode == code) collector.emit(result)
        }
    }
}
