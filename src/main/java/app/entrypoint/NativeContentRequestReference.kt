/*
 * Exposes requestNativeContentFromPlugin as a function over a WebContentRequest and a
 * Continuation; it returns the plugin result directly, or COROUTINE_SUSPENDED if the call suspends
 * and later resumes the continuation.
 */
package app.entrypoint

import app.content.WebContentRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class NativeContentRequestReference(
    private val dependencies: EntryPointDependenciesImpl,
) : Function2<WebContentRequest, Continuation<Any?>, Any?> {
    override fun invoke(request: WebContentRequest, continuation: Continuation<Any?>): Any? {
        val requestNativeContent: suspend WebContentRequest.() -> Any? =
            dependencies::requestNativeContentFromPlugin
        return requestNativeContent.startCoroutineUninterceptedOrReturn(request, continuation)
    }
}
