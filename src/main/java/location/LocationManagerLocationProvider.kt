/*
 * Supplies location results from the platform LocationManager, choosing a provider from the
 * requested accuracy. Each collection checks, in order, that the service exists, that the provider
 * is listed and that it is enabled, asking enableService to turn the provider on when it is off.
 * Each failed check emits a single LocationEvent carrying the matching LocationException, and then
 * the flow ends. Otherwise fixes come from a callbackFlow extension through
 * collectWithTimeoutOnFirst, with timeoutMillis and a handler that emits ResolutionRequired.
 */
package location

import android.location.LocationManager
import androidx.core.content.getSystemService
import app.activity.ActivityLifecycleMonitor
import app.util.collectWithTimeoutOnFirst
import location.LocationException.LocationDisabled
import location.LocationException.PermissionDenied
import location.LocationException.ResolutionRequired
import location.LocationException.ServicesUnavailable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.callbackFlow
import location.LocationRequestConfig.LocationPriority as LocationAccuracy
import location.LocationResult.LocationEvent

internal class LocationManagerLocationProvider(
  private val activityLifecycleMonitor: ActivityLifecycleMonitor,
  private val enableService: suspend (LocationManager, provider: String) -> Boolean,
) : LocationProvider {

  override fun getLocationUpdates(locationRequestConfig: LocationRequestConfig): Flow<LocationResult> =
    flow {
      val activity = activityLifecycleMonitor.getActivity()

      val locationManager = activity.getSystemService<LocationManager>()
      // LOW and MEDIUM share the network provider; UNSPECIFIED uses the passive provider.
      val provider = when (locationRequestConfig.accuracy) {
        LocationAccuracy.HIGH -> LocationManager.GPS_PROVIDER
        LocationAccuracy.MEDIUM -> LocationManager.NETWORK_PROVIDER
        LocationAccuracy.LOW -> LocationManager.NETWORK_PROVIDER
        LocationAccuracy.UNSPECIFIED -> LocationManager.PASSIVE_PROVIDER
      }

      when {
        // This case has to come first, since the later branches call locationManager and rely on
        // the smart cast to non-null.
        locationManager == null -> emit(LocationEvent(ServicesUnavailable))

        // A provider absent from allProviders is reported as PermissionDenied with the full list.
        // For example, gps is requested for HIGH on a device listing only network and passive.
        provider !in locationManager.allProviders ->
            emit(LocationEvent(PermissionDenied(provider, locationManager.allProviders)))

        !locationManager.isProviderEnabled(provider) ->
            if (!enableService(locationManager, provider)) {
              emit(LocationEvent(LocationDisabled))
            } else {
              // Once the provider is enabled, the same collection as the else branch runs.
              locationManager
                .getLocationUpdates(provider, locationRequestConfig)
                .collectWithTimeoutOnFirst(
                  locationRequestConfig.timeoutMillis,
                  { location -> emit(location) },
                ) {
                  // Passed as collectWithTimeoutOnFirst's last argument together with
                  // timeoutMillis, so this path reports ResolutionRequired rather than a location.
                  emit(LocationEvent(ResolutionRequired))
                }
            }

        else -> {
          locationManager
            .getLocationUpdates(provider, locationRequestConfig)
            .collectWithTimeoutOnFirst(
              locationRequestConfig.timeoutMillis,
              { location -> emit(location) },
            ) {
              // Same handler as in the enable branch, so both paths report ResolutionRequired in
              // the same way.
              emit(LocationEvent(ResolutionRequired))
            }
        }
      }
    }

  /** The provider's fixes as a flow, registered while collected (see getLocationManagerLocation). */
  private fun LocationManager.getLocationUpdates(providerName: String, config: LocationRequestConfig) =
    callbackFlow { getLocationManagerLocation(this@LocationManagerLocationProvider, this@getLocationUpdates, providerName, config) }

  /** Read by getLocationManagerLocation to follow the foreground state. */
  internal val activityMonitor: ActivityLifecycleMonitor get() = activityLifecycleMonitor
}
