/*
 * Continuation base for restricted suspension, always bound to EmptyCoroutineContext.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal abstract class RestrictedContinuation(
    continuation: Continuation<Any?>?
) : BaseContinuation(continuation) {
    init {
        // Identity check: a null continuation passes, while any context other than the
        // EmptyCoroutineContext object throws.
        if (continuation != null && continuation.context !== EmptyCoroutineContext)
            throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
    }

    final override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
