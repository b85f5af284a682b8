/*
 * The outcome of a location request: either a fix or an exception wrapped as an event.
 */
package location

import android.location.Location

sealed class LocationResult {
  data class Success(val location: Location) : LocationResult()

  data class LocationEvent(val exception: LocationException) : LocationResult()
}
