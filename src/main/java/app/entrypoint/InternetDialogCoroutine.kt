/*
 * Suspends until networkStatus reports Connected, showing a blocking dialog over the current
 * activity in the meantime.
 */
package app.entrypoint

import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import app.network.ConnectionState
import edu.sfsu.m.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile

internal suspend fun EntryPointDependenciesImpl.requireInternetConnectionWithMessage() {
    // Get current activity first
    val activity = activityHolder.getActivity()

    val dialog = AlertDialog.Builder(activity).apply {
        setTitle(R.string.error_not_connected)
        // Not cancelable, so back presses and outside taps leave it open and the user must pick
        // Settings or Cancel.
        setCancelable(false)

        setMessage(R.string.error_not_connected_detail)

        setPositiveButton(R.string.common_settings) { _, _ ->
            // Start Android Wi-Fi settings
            activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        setNegativeButton(android.R.string.cancel) { _, _ ->
            activity.finish()
        }

    }.create()

    // Keep showing the dialog until the connection is back
    try {
        // Each non-Connected emission calls show, and collection ends at the first Connected, so a
        // flow that starts out Connected never shows the dialog.
        networkStatus.takeWhile { it !is ConnectionState.Connected }.collect {
            dialog.show()
        }
    } finally {
        // The finally block dismisses the dialog both on normal completion and when the coroutine
        // is cancelled.
        dialog.dismiss()
    }
}
