package app.activity

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The shared stream of activity results: an activity dispatches each result it gets, and whoever
 * started the request collects [results].
 */
class ActivityResultDispatcher(
    private val channel: MutableSharedFlow<ActivityResult> = MutableSharedFlow(extraBufferCapacity = Int.MAX_VALUE)
) {

    val results: SharedFlow<ActivityResult> = channel

    fun dispatch(result: ActivityResult) {
        channel.tryEmit(result)
    }
}
