package plugins

import app.plugin.model.NativeContentPluginRequest
import app.plugin.model.NativeContentViewModel
import app.plugin.model.PluginResult
import app.plugin.model.PluginResultHandler
import app.plugin.model.PluginUrl
import app.plugin.model.collectPluginResult
import app.renvitro.MutableRenviTro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/*
 * The composition root's names for the native plugins' requests and results: a request for a
 * plugin's native content, the stream of plugin results, and the handler they go to.
 */
typealias PluginRequest = NativeContentPluginRequest
typealias PluginResultsHolder = NativeContentViewModel
typealias PluginResultCollector = PluginResultHandler

fun PluginRequest(url: MutableRenviTro?): PluginRequest = NativeContentPluginRequest(PluginUrl(null, url))

val PluginResultsHolder.pluginResults: SharedFlow<Any> get() = flow

val PluginResultCollector.scope: CoroutineScope get() = coroutineScope

/** Hands each plugin result to the collector's handlers. */
class PluginResultAction(private val collector: PluginResultCollector, continuation: Any?) : suspend (Any) -> Unit {
    override suspend fun invoke(result: Any) {
        if (result is PluginResult) collectPluginResult(result, collector)
    }
}
