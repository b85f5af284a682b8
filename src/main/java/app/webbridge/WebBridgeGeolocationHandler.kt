/*
 * Bridges JavaScript geolocation watch requests to a location provider flow and reports each
 * result back through a callback host. execute dispatches on the plugin name: "/watch" builds a
 * request config from the accuracy parameter and subscribes to the provider's update flow in the
 * host's coroutine scope, while "/unwatch" cancels the subscription and acknowledges. The current
 * Job and config are shared state, so a repeat watch with an equal config is ignored while a
 * different one replaces the old subscription. Successful results become latitude/longitude
 * payloads, and errors become error payloads or dialogs on the activity.
 */
package app.webbridge

import app.renvitro.RenviTro
import error.LocationError
import error.NativeError
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import location.LocationException
import location.LocationProvider
import location.LocationRequestConfig
import location.LocationRequestConfig.LocationPriority
import location.LocationResult
import location.LocationResult.LocationEvent
import logging.Log2
import org.json.JSONException
import org.json.JSONObject
import androidx.appcompat.app.AppCompatActivity

/**
 * Geolocation handler for the web bridge. Handles "/watch" and "/unwatch" calls from JavaScript.
 */
class WebBridgeGeolocationHandler(
    renviTro: RenviTro?,
    activity: AppCompatActivity,
    callbackHost: JavaScriptCallbackHost?
) : WebBridgePlugin(renviTro, activity, callbackHost) {

    /**
     * Must be assigned before any "/watch" request runs, because startWatching reads it
     * unconditionally and a lateinit read before assignment throws.
     */
    lateinit var locationProvider: LocationProvider

    private var locationSubscription: Job? = null

    /**
     * Config of the latest watch, compared with each new request to decide whether to keep or
     * replace the subscription.
     */
    private var locationConfig: LocationRequestConfig? = null

    @Synchronized
    override fun execute() {
        val callbackHost = registryRef?.get()
        // With no host available the request is dropped, so JavaScript gets no callback at all.
        if (callbackHost == null) {
            return
        }
        if (pluginName == "/watch") {
            startWatching(callbackHost)
        } else if (pluginName == "/unwatch") {
            // Stop watching and return success
            stopWatching()
            Log2.debug("Calling JavaScript callback after stopping")
            // Acknowledges with only the callback id and no params or error, even when nothing was
            // being watched.
            callbackHost.sendPayload(JavaScriptCallbackPayload(callbackId))
        }
    }

    /**
     * Send not available message to JavaScript with a callback.
     */
    fun sendNotAvailable(host: JavaScriptCallbackHost) {
        val error = LocationError.fromLocationCode(254)
        Log2.debug("Calling JavaScript callback because location services is unavailable or permission has not been granted")
        host.sendPayload(JavaScriptCallbackPayload(callbackId, error = error))
    }

    /**
     * Start watching for location updates.
     */
    private fun startWatching(callbackHost: JavaScriptCallbackHost) {
        // Determine priority and distance from the JavaScript parameters
        val (priority, minDistance) = if (request.getParameter("enableHighAccuracy") == "true") {
            // Only the exact string "true" picks HIGH with 100; a missing parameter or "TRUE"
            // falls through to MEDIUM with 1000.
            Pair(LocationPriority.HIGH, 100F)
        } else {
            Pair(LocationPriority.MEDIUM, 1000F)
        }
        val newConfig = LocationRequestConfig(priority, minDistance, 10000L)

        val currentSubscription = locationSubscription
        // A finished or cancelled job counts as inactive, so an equal config then still starts a
        // fresh subscription.
        val isSubActive = currentSubscription != null && currentSubscription.isActive

        // Only start observing if the config has changed
        if (isSubActive) {
            if (newConfig == locationConfig) {
                Log2.debug("Already observing location results with same config, not proceeding")
                return
            } else {
                Log2.debug("Already observing location results with different config, stopping previous before starting new")
                stopWatching()
            }
        }

        Log2.debug("Observing location results with config: $newConfig")
        locationConfig = newConfig

        // Start receiving location updates
        val updateFlow = locationProvider.getLocationUpdates(newConfig)
        // launchIn collects on the host's scope and returns the Job, so results are handled later,
        // one at a time in emission order, outside this synchronized call.
        locationSubscription = updateFlow.onEach { result ->
            when (result) {
                is LocationResult.Success -> {

                    // Call JavaScript with location
                    val params = JSONObject()
                    try {
                        val location = result.location
                        // JSONObject.put throws JSONException for NaN or infinite doubles; that
                        // case is sent as a NativeError payload instead of coordinates.
                        params.put("latitude", location.latitude)
                        params.put("longitude", location.longitude)

                        Log2.debug("Calling JavaScript callback with updated location")
                        callbackHost.sendPayload(JavaScriptCallbackPayload(callbackId, params))
                    } catch (e: JSONException) {
                        val error = NativeError.fromException(e)
                        Log2.debug("Error creating JSONObject with location result")
                        callbackHost.sendPayload(JavaScriptCallbackPayload(callbackId, error = error))
                    }
                }
                is LocationEvent -> {
                    // Handle error
                    val ex = result.exception
                    Log2.error(ex, "Location error")
                    when (ex) {
                        is LocationException.LocationDisabled -> {
                            val action = LocationPermissionAction(this, callbackHost)
                            val a = activityRef?.get()
                            // With no activity available, the disabled case shows nothing and
                            // sends no payload.
                            if (a != null) {
                                action(a)
                            }
                        }
                        is LocationException.PermissionDenied,
                        is LocationException.ServicesUnavailable,
                        is LocationException.UnknownLocationError -> {
                            // These errors send the not-available payload but leave the
                            // subscription running, so later successes still reach JavaScript.
                            sendNotAvailable(callbackHost)
                        }
                        is LocationException.ResolutionRequired -> {
                            // Cancelling only marks the job; the non-suspending steps below still
                            // run, showing an OK dialog and sending the timeout error if an
                            // activity is present.
                            stopWatching()

                            val action = LocationTimeoutAction(callbackHost, this)
                            val a = activityRef?.get()
                            if (a != null) {
                                action(a)
                            }
                        }
                    }
                }
            }

        }.launchIn(callbackHost.scope)
    }

    @Synchronized
    private fun stopWatching() {
        Log2.debug("Stopping")
        locationSubscription?.cancel()
        // Nulling after cancel lets the next startWatching see no subscription; with nothing
        // active this only logs.
        locationSubscription = null
    }

    companion object {
        /** The ActionClickListener kind whose settings dialog answers this handler (kind 1). */
        const val HANDLER_ID = 1
    }
}
