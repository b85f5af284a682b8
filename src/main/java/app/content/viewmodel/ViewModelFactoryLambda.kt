/*
 * Builds a JavaScript callback host for a web view model by handing the stored scope and a
 * forwarder that wraps that model to the dependencies' factory.
 */
package app.content.viewmodel

import app.webbridge.JavaScriptCallbackHost
import kotlinx.coroutines.CoroutineScope

class ViewModelFactoryLambda(
    private val dependencies : WebContentViewModelDependencies,
    private val scope : CoroutineScope,
) : (WebViewViewModel) -> JavaScriptCallbackHost {

    override fun invoke(webViewModel: WebViewViewModel): JavaScriptCallbackHost {
        return dependencies.viewModelFactory(
            scope,
            JsCallbackForwarder(webViewModel),
        )
    }
}
