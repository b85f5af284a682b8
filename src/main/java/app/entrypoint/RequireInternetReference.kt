/*
 * Adapts requireInternetConnectionWithMessage to a function taking a Continuation, returning Unit
 * on immediate completion or COROUTINE_SUSPENDED when the check suspends.
 */
package app.entrypoint

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class RequireInternetReference(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<Continuation<Unit>, Any?> {
    override fun invoke(continuation: Continuation<Unit>): Any? {
        val requireInternet: suspend () -> Unit = dependencies::requireInternetConnectionWithMessage
        return requireInternet.startCoroutineUninterceptedOrReturn(continuation)
    }
}
