/*
 * Builds an ActivityWebBridge on the caller's scope, wiring the dependencies' event sender, the
 * caller's payload callback and a fresh ActivityGetterRef6 invoke reference over the lifecycle
 * monitor.
 */
package app.entrypoint

import app.web.ActivityWebBridge
import app.webbridge.JavaScriptCallbackPayload
import kotlinx.coroutines.CoroutineScope

internal class WebViewModelFactory(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(
        viewModelScope: CoroutineScope,
        onNewJavaScriptCallbackPayload: (JavaScriptCallbackPayload) -> Unit
    ) = ActivityWebBridge(
        viewModelScope,
        dependencies.eventSender,
        onNewJavaScriptCallbackPayload,
        ActivityGetterRef6(dependencies.activityLifecycleMonitor())::invoke
    )
}
