/*
 * Issues a new random session ID whenever the activity monitor reports returning to the
 * foreground. The constructor registers a callback on the monitor. The callback writes the ID into
 * preferences through DeviceMetadataRepository, where DeviceInformation.create later reads it.
 */
package diagnostics

import app.activity.ActivityLifecycleMonitor
import androidx.databinding.Observable
import java.util.UUID

class SessionRefresher(activityLifecycleMonitor: ActivityLifecycleMonitor, deviceMetadataRepository: DeviceMetadataRepository) {
    init {
        // The monitor holds the callback and the callback holds this refresher, so the refresher
        // lives as long as the monitor keeps the callback.
        activityLifecycleMonitor.addOnPropertyChangedCallback(ForegroundListener(activityLifecycleMonitor, this, deviceMetadataRepository))
    }

    class ForegroundListener(
        private val activityLifecycleMonitor: ActivityLifecycleMonitor,
        private val sessionRefresher: SessionRefresher,
        private val deviceMetadataRepository: DeviceMetadataRepository
    ) : Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Only a change to property id 1 while the monitor reports foreground starts a new
            // session. Other property changes, and moving to the background, keep the current ID.
            if (propertyId == 1 && activityLifecycleMonitor.isActivityInForeground) {
                sessionRefresher.setNewSessionId(deviceMetadataRepository)
            }
        }
    }

    /**
     * The nested callback can call this even though it is private, because Kotlin lets nested
     * classes reach the outer class's private members.
     */
    private fun setNewSessionId(deviceMetadataRepository: DeviceMetadataRepository) {
        val sessionId = UUID.randomUUID().toString()
        deviceMetadataRepository.saveSessionId(sessionId)
    }
}
