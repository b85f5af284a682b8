package app.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Collects the receiver flow with [transform] until the [Flow] completes.
 *
 * When a [timeout] is given, the first emission is awaited for at most [timeout] milliseconds
 * and handed to [transform]. If the [timeout] passes first, the [onTimeout] block is invoked.
 * Afterward, regardless of whether the timeout had passed or not, the receiver [Flow] is
 * collected with [transform] until its completion.
 */
internal suspend fun <T> Flow<T>.collectWithTimeoutOnFirst(
  timeout: Long?,
  transform: suspend (T) -> Unit,
  onTimeout: suspend () -> Unit
) {
  // A null timeout skips the wait. onTimeout runs only when no first item arrives in time; a flow
  // that completes empty in time does not trigger it.
  timeout?.let { millis ->
    withTimeoutOrNull(millis) { take(1).collect(FlowCollectorAdapter(transform)) }
      ?: onTimeout()
  }

  // Starts a new collection; a cold flow emits again from its start, including the value handed
  // over above.
  collect(transform)
}
