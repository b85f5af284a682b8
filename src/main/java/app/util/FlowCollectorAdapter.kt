package app.util

import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapter class which implements the `FlowCollector.emit()` function delegating the call
 * to the provided transform block.
 */
internal class FlowCollectorAdapter<T>(private val transform: suspend (T) -> Unit) : FlowCollector<T> {
  /**
   * The emitter is suspended until transform returns for each value.
   */
  override suspend fun emit(value: T) {
    transform(value)
  }
}
