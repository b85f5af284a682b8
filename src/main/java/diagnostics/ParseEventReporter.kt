/*
 * Converts each diagnostic event into a Parse object named after its kind and adds shared app and
 * device fields. It then queues the object with saveEventually. When logging is disabled, nothing
 * is built or sent. The `when` is exhaustive over the sealed events, so a new event subclass needs
 * its own branch here.
 */
package diagnostics

import android.os.Build
import com.parse.ParseObject
import timber.log.Timber

class ParseEventReporter : DiagnosticEventListener {
    override fun onEvent(event: DiagnosticEvent, isLoggingEnabled: Boolean) {
        if (isLoggingEnabled) {
            val parseObject: ParseObject = when (event) {
                is DiagnosticEvent.Login -> ParseObject("Login").apply {
                    put("authority", event.authority)
                    put("context", event.context)
                }
                is DiagnosticEvent.Logout -> ParseObject("Logout").apply {
                    put("authority", event.authority)
                    put("context", event.context)
                }
                is DiagnosticEvent.HttpRequest -> ParseObject("HttpRequest").apply {
                    put("requestRoundTripTimeMilliseconds", event.requestTimeRoundTripMilliseconds)
                    put("internalUrl", event.internalUrl)
                    put("statusCode", event.statusCode)
                }
                is DiagnosticEvent.Log -> ParseObject("Log").apply {
                    put("message", event.message)
                    put("pid", event.pid)
                    put("tid", event.tid)
                    // The priority is stored as a one-character string.
                    put("priority", event.priorityLetter.toString())
                }
            }

            // Inside apply, the DeviceInformation properties are in scope; the local vals shadow
            // them with non-null defaults.
            event.deviceInformation.apply {
                // This value is fixed and does not depend on the actual build.
                val buildConfiguration = "release"
                val batteryPercentage = batteryPercentage
                // Null strings become empty strings, so these columns always receive a string.
                val buildId = buildId ?: ""
                val version = version ?: ""
                val bundleId = appBundleId ?: ""
                val sessionId = sessionId ?: ""
                val launchId = launchId ?: ""
                val installationId = installationId ?: ""

                parseObject.put("buildConfiguration", buildConfiguration)
                parseObject.put("buildId", buildId)
                parseObject.put("version", version)
                parseObject.put("appId", bundleId)
                parseObject.put("sessionId", sessionId)
                parseObject.put("launchId", launchId)
                parseObject.put("installationId", installationId)
                // Device fields are read from Build when the event is sent, not taken from the
                // snapshot.
                parseObject.put("deviceManufacturer", Build.MANUFACTURER)
                parseObject.put("deviceModel", Build.MODEL)
                parseObject.put("osVersion", Build.VERSION.RELEASE)
                parseObject.put("osName", "Android")
                // A missing battery reading is stored as -1.
                parseObject.put("batteryPercentage", batteryPercentage ?: -1)
            }

            // saveEventually queues the object for a later upload. Any exception it throws is only
            // logged.
            try {
                parseObject.saveEventually()
            } catch (exception: Exception) {
                Timber.e("Exception: $exception")
            }
        }
    }
}
