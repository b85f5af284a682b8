/*
 * Keeps a coroutine context and caches the interceptor's wrapper of this continuation.
 * intercepted() asks the context's ContinuationInterceptor once, falls back to this when there is
 * none, and reuses that result; releaseIntercepted() gives the wrapper back and then stores a
 * completed marker.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class InterceptedContinuation : BaseContinuation {
    constructor(continuation: Continuation<Any?>?, context: CoroutineContext?) : super(continuation) {
        _context = context
    }
    constructor(continuation: Continuation<Any?>?) : this(continuation, continuation?.context)

    @Transient
    private var intercepted: Continuation<Any?>? = null
    private val _context: CoroutineContext?
    override val context: CoroutineContext
        get() = _context!!

    /**
     * Calling this after release returns the completed marker, not a fresh wrapper.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                    .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Skips the release call when nothing was intercepted or no interceptor wrapped this.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        // marks the intercepted continuation as released
        this.intercepted = CompletedContinuation
    }
}
