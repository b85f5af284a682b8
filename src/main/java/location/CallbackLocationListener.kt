/*
 * Adapts Android's LocationListener to four optional Kotlin lambdas, passing each event and its
 * arguments straight to the matching lambda. A null lambda turns that event into a no-op, so
 * callers set only the handlers they need.
 */
package location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

internal class CallbackLocationListener(
    private val onLocationChanged: ((Location) -> Unit)?,
    private val onStatusChanged: ((provider: String?, status: Int, extras: Bundle?) -> Unit)?,
    private val onProviderEnabled: ((provider: String) -> Unit)?,
    private val onProviderDisabled: ((provider: String) -> Unit)?
) : LocationListener {
    /** Only location changes are handled; the other events are no-ops. */
    constructor(onLocationChanged: ((Location) -> Unit)?) : this(onLocationChanged, null, null, null)

    override fun onLocationChanged(location: Location) {
        onLocationChanged?.invoke(location)
    }

    override fun onProviderDisabled(provider: String) {
        onProviderDisabled?.invoke(provider)
    }

    override fun onProviderEnabled(provider: String) {
        onProviderEnabled?.invoke(provider)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        onStatusChanged?.invoke(provider, status, extras)
    }
}
