package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Stands in for the intercepted continuation once it has been released; it can't be resumed. */
internal object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
