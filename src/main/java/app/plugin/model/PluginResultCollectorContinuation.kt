package app.plugin.model

import app.auth.HttpRequestParams
import app.content.WebContentRequest

/**
 * onFailure is never called here, and any other result type triggers no handler call.
 */
fun collectPluginResult(
    result: PluginResult,
    handler: PluginResultHandler,
) {
    when (result) {
        is RenviTroResult -> {
            // A result URL loads as web content; a result without a URL has nothing to hand on
            result.resultUrl.url?.let { url -> url.externalUrl?.let { handler.onSuccess(WebContentRequest(url, HttpRequestParams(it))) } }
        }

        is NativeContentResult -> {
            handler.onSuccess(result.nativeContentRequest)
        }
    }
}
