/*
 * Turns a LocationRequestConfig into a flow of location results from the Play Services fused
 * provider. getLocationUpdates builds the Play Services request, and each collection first checks
 * device location settings through requestEnableLocationService, then streams fixes through
 * sendPlayServicesLocation, which wraps the callback flow from getPlayServicesLocation with a
 * timeout helper. If the settings check fails with status code 6, requestResolution shows the
 * resolution dialog and waits for the matching activity result, then either streams or emits
 * LocationDisabled. Two nullable deferreds let overlapping collectors share one in-flight settings
 * check and one resolution dialog.
 */
package location

import android.app.Activity
import android.os.Looper
import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.util.collectWithTimeoutOnFirst
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import edu.sfsu.m.R
import location.LocationException.LocationDisabled
import location.LocationException.ResolutionRequired
import location.LocationRequestConfig.LocationPriority as LocationAccuracy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class PlayServicesLocationProvider(private val activityLifecycleMonitor: ActivityLifecycleMonitor, private val activityResult: Flow<ActivityResult>) :
    LocationProvider {
    /**
     * While non-null, a settings check is in flight and later callers await it instead of starting
     * another; the completion listener resets it to null.
     */
    private var pendingSettingsResult: CompletableDeferred<Unit>? = null
    /**
     * Same sharing for the resolution dialog, carrying whether the user accepted; reset to null
     * once a result or a failure arrives.
     */
    private var pendingResolution: CompletableDeferred<Boolean>? = null

    /**
     * The returned flow is cold, so nothing runs until it is collected, and each collection
     * repeats the settings check.
     */
    override fun getLocationUpdates(locationRequestConfig: LocationRequestConfig): Flow<LocationResult> {
        val playServicesRequest =
            LocationRequest
                .create()
                .setPriority(
                    when (locationRequestConfig.accuracy) {
                        // The four accuracy levels map one to one; UNSPECIFIED becomes passive
                        // priority, which only receives fixes that other clients request.
                        LocationAccuracy.HIGH -> Priority.PRIORITY_HIGH_ACCURACY
                        LocationAccuracy.MEDIUM -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
                        LocationAccuracy.LOW -> Priority.PRIORITY_LOW_POWER
                        LocationAccuracy.UNSPECIFIED -> Priority.PRIORITY_PASSIVE
                    },
                ).setInterval(locationRequestConfig.intervalMillis)
                .setFastestInterval(locationRequestConfig.fastestIntervalMillis)
                .setSmallestDisplacement(locationRequestConfig.minimumDistanceMeters)

        return flow {
            try {
                // Suspends until the settings check finishes and throws its failure, so no updates
                // are requested while settings are unresolved.
                requestEnableLocationService(playServicesRequest)
                sendPlayServicesLocation(playServicesRequest, locationRequestConfig)
            } catch (ex: Throwable) {
                // Status code 6: the user has to resolve the problem
                if (ex !is ApiException || ex.statusCode != 6) {
                    // Any other failure, including one thrown while streaming fixes, reaches the
                    // collector unchanged.
                    throw ex
                }

                // When the user accepts, streaming starts without repeating the settings check.
                if (requestResolution(ex as ResolvableApiException)) {
                    sendPlayServicesLocation(playServicesRequest, locationRequestConfig)
                } else {
                    // When the user declines, the flow emits this single event and completes.
                    emit(LocationResult.LocationEvent(LocationDisabled))
                }
            }
        }
    }

    private suspend fun getCurrentActivity(): Activity {
        return activityLifecycleMonitor.getActivity()
    }

    private fun getPlayServicesLocation(request: LocationRequest): Flow<LocationResult> {
        return callbackFlow {
            // Runs on collection and suspends until the monitor supplies an activity; only its
            // application context is kept.
            val activity = getCurrentActivity()
            val client = LocationServices.getFusedLocationProviderClient(activity.applicationContext)

            val updateCallback =
                object : LocationCallback() {
                    override fun onLocationResult(googleLocationResult: com.google.android.gms.location.LocationResult) {
                        // Results without a lastLocation are dropped; trySend never suspends the
                        // main-looper callback, and a failed send is ignored.
                        googleLocationResult.lastLocation?.let { trySend(LocationResult.Success(it)) }
                    }
                }

            val playServicesListener =
                object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(
                        sender: Observable?,
                        propertyId: Int,
                    ) {
                        // Only changes to property id 1 are acted on: updates are requested while
                        // the activity is in the foreground and removed otherwise.
                        if (propertyId == 1) {
                            if (activityLifecycleMonitor.isActivityInForeground) {
                                @Suppress("missingPermission") client.requestLocationUpdates(
                                    request,
                                    updateCallback,
                                    Looper.getMainLooper(),
                                )
                            } else {
                                client.removeLocationUpdates(updateCallback)
                            }
                        }
                    }
                }

            // Updates start at once without checking foreground state; later changes are handled
            // by the listener registered next.
            @Suppress("missingPermission") client.requestLocationUpdates(request, updateCallback, Looper.getMainLooper())
            activityLifecycleMonitor.addOnPropertyChangedCallback(playServicesListener)

            // Runs when the collector cancels or completes, so neither the location callback nor
            // the lifecycle listener outlives the flow.
            awaitClose {
                client.removeLocationUpdates(updateCallback)
                activityLifecycleMonitor.removeOnPropertyChangedCallback(playServicesListener)
            }
        }
    }

    private suspend fun FlowCollector<LocationResult>.sendPlayServicesLocation(
        request: LocationRequest,
        config: LocationRequestConfig,
    ) {
        // Each fix is emitted downstream; the timeout lambda emits a ResolutionRequired event
        // instead of throwing, and config.timeoutMillis may be null.
        collectWithTimeoutOnFirst(
            getPlayServicesLocation(request),
            config.timeoutMillis,
            { emit(it) },
            { emit(LocationResult.LocationEvent(ResolutionRequired)) },
        )
    }

    /**
     * Adapter that puts the flow first so the extension helper can be called with the same
     * argument order as its caller.
     */
    private suspend fun <T> collectWithTimeoutOnFirst(flow: Flow<T>, timeout: Long?, transform: suspend (T) -> Unit, onTimeout: suspend () -> Unit) =
        flow.collectWithTimeoutOnFirst(timeout, transform, onTimeout)

    private suspend fun requestEnableLocationService(request: LocationRequest) {
        val activity = getCurrentActivity()
        var pendingResult = this.pendingSettingsResult
        if (pendingResult == null) {
            val newPendingResult = CompletableDeferred<Unit>()
            pendingResult = newPendingResult
            this.pendingSettingsResult = newPendingResult
            val client = LocationServices.getSettingsClient(activity.applicationContext)
            val settingsRequest =
                LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(request)
                    .setAlwaysShow(true)
                    .build()
            // The shared field is cleared before completion so callers arriving afterwards start a
            // fresh check; a failure is rethrown in every waiting caller.
            client.checkLocationSettings(settingsRequest).addOnCompleteListener { task ->
                this.pendingSettingsResult = null
                val exception = task.exception
                if (exception == null) {
                    newPendingResult.complete(Unit)
                } else {
                    newPendingResult.completeExceptionally(exception)
                }
            }
        }

        pendingResult.await()
    }

    private suspend fun requestResolution(exception: ResolvableApiException): Boolean {
        val pendingActivityResult = this.pendingResolution
        // A caller arriving while the dialog is open gets the same answer, or the same exception,
        // as the first caller.
        if (pendingActivityResult != null) {
            return pendingActivityResult.await()
        }

        val newPendingActivityResult = CompletableDeferred<Boolean>()
        this.pendingResolution = newPendingActivityResult

        val result =
            try {
                val activity = getCurrentActivity()
                val requestCode =
                    activity.resources.getInteger(
                        R.integer
                            .play_services_location_service_resolution_request_code,
                    )
                // Built before the dialog starts but only collected by first() below; it yields
                // true only when the first result with the configured request code is RESULT_OK.
                val future =
                    activityResult
                        .filterNotNull()
                        .filter { it.requestCode == requestCode }
                        .map { it.resultCode == Activity.RESULT_OK }

                exception.startResolutionForResult(activity, requestCode)

                future.first()
            } catch (ex: Throwable) {
                // Clearing the slot first means waiting callers receive this exception while the
                // next request can open a new dialog.
                this.pendingResolution = null
                newPendingActivityResult.completeExceptionally(ex)
                throw ex
            }
        // Cleared before completing so a later settings failure shows the dialog again instead of
        // reusing this answer.
        this.pendingResolution = null

        newPendingActivityResult.complete(result)

        return newPendingActivityResult.await()
    }
}
