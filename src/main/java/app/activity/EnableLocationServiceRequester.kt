package app.activity

import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import edu.sfsu.m.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * The [EnableLocationServiceRequester] takes care of interacting with the user to enable the use
 * of location services. The activity is requested from [block] for each operation. A typical
 * request flows as follows:
 *
 * 1. [enableLocationService] is executed
 * 2. A dialog prompts the user to enable location services in the settings or to continue
 * 3. If the user chooses the settings, the settings app is opened and its activity result is awaited
 * 4. Whether the provider is enabled is returned
 */
class EnableLocationServiceRequester(
    private val activityResult: Flow<ActivityResult>,
    private val block: suspend () -> AppCompatActivity
) {

    /**
     * Shared by overlapping callers so only one dialog is shown at a time. It is cleared before
     * completion so a later request opens a fresh dialog.
     */
    @JvmField
    internal var pendingResult: CompletableDeferred<Unit>? = null

    /**
     * Prompt the user to go into the systems app settings and manually enable location services
     * and wait for their manual response to continue
     */
    suspend fun enableLocationService(locationManager: LocationManager, provider: String): Boolean {
        // The scope's coroutines, the settings round trip and showing the dialog, finish before
        // this call returns.
        coroutineScope {
            (pendingResult ?: CompletableDeferred<Unit>().also {
                pendingResult = it
                AlertDialog.Builder(block()).apply {
                    setTitle(R.string.location_services_title)
                    setMessage(R.string.location_services_rqrd_body)
                    setNeutralButton(R.string.common_settings) { _, _ ->
                        launch {
                            requestEnableLocationServiceInSettings()
                            // Cleared before completing so a resumed caller never reuses a
                            // finished request.
                            pendingResult = null
                            it.complete(Unit)
                        }
                    }
                    setPositiveButton(R.string.btn_continue) { _, _ ->
                        pendingResult = null
                        it.complete(Unit)
                    }
                    // A dismissal without a button would never complete the request and would
                    // leave callers suspended.
                    setCancelable(false)
                    // The dialog is shown on the main thread.
                    launch(Dispatchers.Main) { show() }
                }
            }).await()
        }
        // Checked again afterwards because "continue", or returning from settings, does not mean
        // the provider was enabled.
        return locationManager.isProviderEnabled(provider)
    }

    /**
     * Requests the user to enable the users location services. This is done in 3 steps
     * 1. Start listening for the response of the activity result
     * 2. Open up the Settings app for the user to manually enable location service. Any response
     * will be interpreted as the correct action
     * 3. Wait for a response from the initial event
     */
    internal suspend fun requestEnableLocationServiceInSettings() {
        val activity = block()
        val locationServiceId = activity.resources
            .getInteger(R.integer.enable_location_services_in_settings_request_code)
        // Only the request code is matched, so any result code ends the wait.
        val result = activityResult.filterNotNull().filter { it.requestCode == locationServiceId }
        activity.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            locationServiceId
        )
        result.first()
    }
}
