/*
 * Turns each activity result into true when its result code is Activity.RESULT_OK, and false for
 * any other code.
 */
package location

import android.app.Activity
import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(
    private val source: Flow<ActivityResult>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { result ->
            collector.emit(result.resultCode == Activity.RESULT_OK)
        }
    }
}
