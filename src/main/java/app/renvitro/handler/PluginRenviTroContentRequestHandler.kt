/*
 * Routes a web content request whose renviTro value the plugin registry can map to a plugin URL.
 * The handle method checks the match and then launches a coroutine that asks the registry for the
 * plugin. An activity plugin has its activity started for a result, and any other plugin gets the
 * request passed to the native-content callback. Because handle returns Ignored at once, the
 * plugin work finishes after the caller has moved on.
 */
package app.renvitro.handler

import android.content.Intent
import app.activity.PluginActivity
import app.audit.PluginRegistry
import app.content.WebContentRequest
import app.plugin.model.ActivityPlugin
import app.routing.Route
import content.pipeline.ContentRequestResult
import androidx.appcompat.app.AppCompatActivity
import app.utils.IntentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger

class PluginRenviTroContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
    private val requestNativeContentFromPlugin: suspend (WebContentRequest) -> Unit,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        // A request matches only when the registry returns a non-null plugin URL for it. No plugin
        // lookup happens here.
        val canHandleContentRequest = PluginRegistry.toPluginUrl(contentRequest.renviTro) != null
        Logger.log("canHandleContentRequest: $canHandleContentRequest")
        return canHandleContentRequest
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        coroutineScope.launch {
            when (val plugin = PluginRegistry.getPluginForUrl(contentRequest.renviTro)) {
                is ActivityPlugin -> startActivityPlugin(plugin, contentRequest)
                else -> requestNativeContentFromPlugin(contentRequest)
            }
        }
        // This returns before the launched coroutine has run, so callers cannot observe whether
        // the plugin started.
        return ContentRequestResult.Ignored
    }

    private suspend fun startActivityPlugin(
        plugin: ActivityPlugin,
        contentRequest: WebContentRequest,
    ) {
        // This suspends until an activity is supplied, and that activity is the context the intent
        // is built from.
        val activity = getActivity()
        val intent = Intent(activity, plugin.activityClass)
        // The plugin's extra bundle is copied into the intent only when the plugin has one.
        plugin.params?.let { intent.putExtras(it) }
        // The started activity receives the request URL under its original-URL key, and 45 is the
        // request code its result comes back with.
        intent.putExtra(PluginActivity.ORIGINAL_RENVITRO_INTENT_KEY, contentRequest.renviTro.originalUrl)
        IntentHelper.startActivityForResult(activity, intent, 45)
    }
}
