/*
 * A snapshot of app, session and device state attached to every diagnostic event. `create` reads
 * the battery level from the sticky battery broadcast, the identifiers from
 * DeviceMetadataRepository and its preferences, and the logging flag from the default preferences.
 * Every field is nullable, so consumers substitute their own defaults.
 */
package diagnostics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

data class DeviceInformation(
    val version: String?,
    val buildId: String?,
    val appBundleId: String?,
    val batteryPercentage: Float?,
    val sessionId: String?,
    val launchId: String?,
    val installationId: String?,
    val loggingEnabled: Boolean?,
) {
    companion object DeviceInformationCreator {
        fun create(context: Context, deviceMetadataRepository: DeviceMetadataRepository): DeviceInformation {
            // With a null receiver this only returns the last sticky battery intent and subscribes
            // to nothing. The result is null when no such broadcast exists.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val batteryPct = if (intent != null) {
                val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // The multiplication is done in Int and the division in Float, so fractions
                // survive: level 1 with scale 3 gives 33.33.
                level * 100 / scale.toFloat()
            } else {
                null
            }

            return DeviceInformation(
                deviceMetadataRepository.appVersionName,
                deviceMetadataRepository.buildId,
                deviceMetadataRepository.appId,
                batteryPct,
                deviceMetadataRepository.preferences.getString("session_id", null),
                deviceMetadataRepository.launchId,
                deviceMetadataRepository.preferences.getString("installation_id", null),
                // The settings screen's switch keeps the flag in the default preferences.
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_logging", false),
            )
        }
    }
}
