/*
 * Runs bridge requests that carry a JavaScript bridge through a plugin chosen by the request's
 * host and path. handle launches the work in the given scope and returns Ignored at once, so the
 * plugin runs later. The coroutine waits for an activity, builds the plugin, gives it the location
 * provider if needed, and executes it on the main dispatcher.
 */
package app.garlelix

import app.content.WebContentRequest
import app.routing.Route
import app.webbridge.CalendarEventPlugin
import app.webbridge.CapabilitiesPlugin
import app.webbridge.ContactPlugin
import app.webbridge.DialogPlugin
import app.webbridge.PluginLauncherPlugin
import app.webbridge.SharePlugin
import app.webbridge.UnknownWebBridgePlugin
import app.webbridge.WebBridgeGeolocationHandler
import content.pipeline.ContentRequestResult
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationProvider
import logging.log

class JavaScriptGarleLixHandler(
    private val coroutineScope: CoroutineScope,
    private val locationProvider: LocationProvider,
    private val getActivity: suspend () -> AppCompatActivity,
): Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        // The later !! on javaScriptWebBridge relies on this non-null test having held when the
        // request was routed.
        val canHandle = contentRequest.isGarleLixRequest() && contentRequest.javaScriptWebBridge != null
        log("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)

        // getActivity suspends, so the activity is fetched inside the coroutine rather than before
        // handle returns.
        coroutineScope.launch {
            val renviTro = contentRequest.renviTro
            val activity = getActivity()
            val bridge = contentRequest.javaScriptWebBridge!!

            // Unknown hosts, and unmatched paths under dialog, calendar and people, fall back to
            // UnknownWebBridgePlugin; for example host calendar with path /remove gets that
            // plugin, while /action and /alert both reach DialogPlugin.
            val plugin = when (renviTro.host) {
                "plugin_exists" -> CapabilitiesPlugin(renviTro, activity, bridge)
                "plugin" -> PluginLauncherPlugin(renviTro, activity, bridge)
                "dialog" -> when (renviTro.path) {
                    "/action",
                    "/alert" -> DialogPlugin(renviTro, activity, bridge)
                    "/share" -> SharePlugin(renviTro, activity, bridge)
                    else -> UnknownWebBridgePlugin(renviTro, activity, bridge)
                }
                "calendar" -> when (renviTro.path) {
                    "/add" -> CalendarEventPlugin(renviTro, activity, bridge)
                    else -> UnknownWebBridgePlugin(renviTro, activity, bridge)
                }
                "people" -> when (renviTro.path) {
                    "/add" -> ContactPlugin(renviTro, activity, bridge)
                    else -> UnknownWebBridgePlugin(renviTro, activity, bridge)
                }
                "geolocation" -> WebBridgeGeolocationHandler(renviTro, activity, bridge)
                else -> UnknownWebBridgePlugin(renviTro, activity, bridge)
            }

            // Only the geolocation handler gets the provider, set after construction and before
            // execute.
            if (plugin is WebBridgeGeolocationHandler) plugin.locationProvider = locationProvider

            // execute always runs on the main dispatcher, whatever dispatcher the scope uses.
            withContext(Dispatchers.Main) {
                plugin.execute()
            }
        }

        // Returned before the plugin has run, so this result says nothing about the plugin's
        // outcome.
        return ContentRequestResult.Ignored
    }
}
