package app.content.viewmodel

import app.webbridge.JavaScriptCallbackPayload

/**
 * Hands each JavaScript callback payload to the web view model's actions, which WebPageBinding
 * observes and passes to the page. Posted, as plugins may answer off the main thread.
 */
class JsCallbackForwarder(private val webViewModel: WebViewViewModel) : (JavaScriptCallbackPayload) -> Unit {
    override fun invoke(payload: JavaScriptCallbackPayload) {
        webViewModel.actions.postValue(payload)
    }
}
