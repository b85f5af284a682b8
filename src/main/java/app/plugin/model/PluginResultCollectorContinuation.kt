package app.plugin.model

/**
 * onFailure is never called here, and any other result type triggers no handler call.
 */
fun collectPluginResult(
    result: PluginResult,
    handler: PluginResultHandler,
) {
    when (result) {
        is RenviTroResult -> {
            // resultUrl is always null here, so there is nothing to hand on
            throw NullPointerException()
        }

        is NativeContentResult -> {
            handler.onSuccess(result.nativeContentRequest)
        }
    }
}
