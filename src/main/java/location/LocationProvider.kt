/*
 * Contract for sources that turn a request config into a flow of location results.
 */
package location

import kotlinx.coroutines.flow.Flow

interface LocationProvider {

    fun getLocationUpdates(config: LocationRequestConfig): Flow<LocationResult>
}
