package coroutines

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A state machine of a suspending body: [resumeWith] runs [invokeSuspend] and hands its outcome to
 * [completion], walking up the chain of callers that are state machines too.
 */
internal abstract class BaseContinuation(
    val completion: Continuation<Any?>?
) : Continuation<Any?>, Serializable {

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val outcome = current.invokeSuspend(param)
                if (outcome === COROUTINE_SUSPENDED) return
                Result.success(outcome)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
            current.releaseIntercepted()
            if (completion is BaseContinuation) {
                // Unrolls the caller's resume here instead of recursing.
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    /** Runs the body from its current state; returns its value or COROUTINE_SUSPENDED. */
    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    /** Releases the interceptor's wrapper of this continuation once it has completed. */
    protected open fun releaseIntercepted() {
    }

    override fun toString(): String = "Continuation at ${javaClass.name}"
}
