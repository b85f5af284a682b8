/*
 * Picks a location source each time a flow is collected. When Google Play services report success,
 * it uses the Play services provider and switches to the LocationManager-based provider if that
 * flow throws. Otherwise it uses the LocationManager provider directly. Both providers are built
 * lazily on first use and then reused across calls, and their results are forwarded through a
 * channelFlow.
 */
package location

import android.content.Context
import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.activity.EnableLocationServiceRequester
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow

internal class BestServiceLocationProvider(
  context: Context,
  private val activityLifecycleMonitor: ActivityLifecycleMonitor,
  private val activityResult: Flow<ActivityResult>,
) : LocationProvider {

  /**
   * Only the application context is kept, so an Activity passed in is not retained by this
   * provider.
   */
  private val context = context.applicationContext
  private val primaryProvider = lazy {
    PlayServicesLocationProvider(activityLifecycleMonitor, activityResult)
  }
  private val fallbackProvider = lazy {
    val requester = EnableLocationServiceRequester(activityResult, activityLifecycleMonitor::getActivity)

    LocationManagerLocationProvider(activityLifecycleMonitor, requester::enableLocationService)
  }

  override fun getLocationUpdates(locationRequestConfig: LocationRequestConfig): Flow<LocationResult> =
    channelFlow {
      if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
        primaryProvider.value
          .getLocationUpdates(locationRequestConfig)
          .catch {
              fallbackProvider.value
                .getLocationUpdates(locationRequestConfig)
                .collect { send(it) }
            }
          .collect { send(it) }
      } else {
        fallbackProvider.value
          .getLocationUpdates(locationRequestConfig)
          .collect { send(it) }
      }
    }
}
