/*
 * Streams location fixes from the platform LocationManager into a producer channel, starting
 * updates at once and then pausing or resuming them as the activity monitor reports changes. One
 * listener object serves the initial registration, every re-registration and every removal, so the
 * manager always sees the same listener. Cleanup runs only when the channel is closed or its
 * collector is cancelled.
 */
package location

import android.location.LocationManager
import android.os.Looper
import androidx.databinding.Observable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<LocationResult>.getLocationManagerLocation(
  provider: LocationManagerLocationProvider,
  locationManager: LocationManager,
  providerName: String,
  requestConfig: LocationRequestConfig,
) {
  val locationListener =
    CallbackLocationListener(
      onLocationChanged = { location ->
        if (location != null) {
          // trySend never suspends, so it cannot block the main-looper callback; if the channel
          // cannot accept the fix, that fix is dropped.
          trySend(LocationResult.Success(location))
        }
      },
    )

  val providerStateListener =
    object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // Only property id 1 is acted on; changes to any other property are ignored.
        if (propertyId == 1) {
          if (provider.activityMonitor.isActivityInForeground) {
            locationManager.requestLocationUpdates(
              providerName,
              requestConfig.intervalMillis,
              requestConfig.minimumDistanceMeters,
              locationListener,
              Looper.getMainLooper(),
            )
          } else {
            locationManager.removeUpdates(locationListener)
          }
        }
      }
    }

  // The first registration happens without checking the foreground state.
  locationManager.requestLocationUpdates(
    providerName,
    requestConfig.intervalMillis,
    requestConfig.minimumDistanceMeters,
    locationListener,
    Looper.getMainLooper(),
  )
  provider.activityMonitor.addOnPropertyChangedCallback(providerStateListener)

  // Suspends until the flow is closed or cancelled, then detaches the state callback before
  // removing updates, so a late property change cannot register the listener again.
  awaitClose {
    provider.activityMonitor.removeOnPropertyChangedCallback(providerStateListener)
    locationManager.removeUpdates(locationListener)
  }
}
