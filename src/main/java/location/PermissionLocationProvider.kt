/*
 * Wraps another LocationProvider so it streams location updates only once fine-location permission
 * is held. If the permission is missing, it asks for it first. When the permission is denied, the
 * flow emits a single error event instead.
 */
package location

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.utils.PermissionManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

internal class PermissionLocationProvider(
    private val delegate: LocationProvider,
    private val configureBlock: suspend () -> AppCompatActivity
) : LocationProvider {

    override fun getLocationUpdates(locationRequestConfig: LocationRequestConfig): Flow<LocationResult> =
        channelFlow {
            val activity = configureBlock()
            // The || short-circuits, so the permission is requested only when the check fails. A
            // granted permission skips the dialog.
            val fineLocation = ContextCompat.checkSelfPermission(
                activity,Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || requestFineLocation(activity)

            // On denial, exactly one LocationEvent carrying UnknownLocationError is sent, and the
            // flow then completes.
            if (fineLocation) delegate.getLocationUpdates(locationRequestConfig)
                .collect { send(it) }
            else send(LocationResult.LocationEvent(LocationException.UnknownLocationError))
        }

    // Shared by all callers until the running permission request answers.
    internal var pendingRequest: CompletableDeferred<Boolean>? = null
    /**
     * Concurrent callers await the same deferred rather than opening more dialogs. The deferred is
     * stored before requestPermission runs, so callers arriving mid-request reuse it.
     */
    private suspend fun requestFineLocation(activity: AppCompatActivity): Boolean
        = (pendingRequest ?: CompletableDeferred<Boolean>().also {
                pendingRequest = it
                PermissionManager.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                    PermissionRequestCallback(this, it)
                )
        }).await()
}
