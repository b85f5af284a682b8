/*
 * Supplies a JavaScript callback host on each invoke, built by the dependencies' viewModelFactory
 * on the held scope.
 */
package app.content.viewmodel

import app.webbridge.JavaScriptCallbackHost
import app.webbridge.JavaScriptCallbackPayload
import kotlinx.coroutines.CoroutineScope

private class BrowserControlFactory(
    private val host: WebContentViewModelDependencies,
    private val scope: CoroutineScope,
    private val callback: WebViewViewModel,
) : () -> JavaScriptCallbackHost {
    override fun invoke(): JavaScriptCallbackHost {
        // Each payload gets a new JsCallbackForwarder wrapping the same callback.
        return host.viewModelFactory(scope) { payload: JavaScriptCallbackPayload ->
            JsCallbackForwarder(callback)(payload)
        }
    }
}
