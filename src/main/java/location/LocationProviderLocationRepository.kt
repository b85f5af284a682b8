/*
 * Returns a single location result, serving it from an age-limited cache when possible and
 * otherwise asking the provider for its first emission. The cache is loaded from SharedPreferences
 * at construction and written back after each successful fetch. Calls that arrive while a fetch is
 * running wait on the same deferred instead of starting another one.
 */
package location

import android.content.SharedPreferences
import androidx.core.content.edit
import app.util.getTextOrNull
import app.util.parseJson
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first

class LocationProviderLocationRepository(
  private val locationProvider: LocationProvider,
  private val locationRequestConfig: LocationRequestConfig,
  private val maxCacheAgeMillis: Long,
  private val currentTimeProvider: () -> Long,
  private val getSharedPreferences: () -> SharedPreferences,
) {

  private var pendingRequest: CompletableDeferred<LocationResult>? = null
  private var cachedResult: LocationResult?
  private var cachedTimestamp: Long

  init {
    val prefs = getSharedPreferences()

    cachedResult =
      prefs.getString("LocationProviderLocationRepository-locationResult", null)?.let {
        // The stored value is a JSON object whose "location" field holds the LocationJson text
        // written by getLocationResult.
        LocationResult.Success(LocationJson.fromJson(it.parseJson().getTextOrNull("location")!!))
      }
    cachedTimestamp = prefs.getLong("LocationProviderLocationRepository-timestamp", 0)
  }

  /**
   * For example, with maxCacheAgeMillis 60000 and a result cached at time 1000, the result is
   * returned up to time 61000 inclusive and null after that.
   */
  fun getCachedResult(): LocationResult? =
    cachedResult?.takeIf { currentTimeProvider() - cachedTimestamp <= maxCacheAgeMillis }

  suspend fun getLocationResult(): LocationResult {
    getCachedResult()?.let {
      return it
    }

    pendingRequest?.let {
      return it.await()
    }

    val request = CompletableDeferred<LocationResult>()
    pendingRequest = request
    val result =
      try {
        // first() stops collecting after one emission; a LocationEvent is returned to callers but
        // is neither cached nor persisted.
        locationProvider.getLocationUpdates(locationRequestConfig).first()
      } catch (e: Throwable) {
        // Clearing the pending request before rethrowing lets the next call start a new fetch,
        // while callers already waiting receive the same exception.
        pendingRequest = null
        request.completeExceptionally(e)
        throw e
      }
    if (result is LocationResult.Success) {
      cachedResult = result
      val currentTime = currentTimeProvider()
      cachedTimestamp = currentTime

      getSharedPreferences().edit {
        val objectMapper = ObjectMapper()
        val objectNode: ObjectNode = objectMapper.createObjectNode()
        objectNode.put("location", LocationJson.toJson(result.location))
        putString(
          "LocationProviderLocationRepository-locationResult",
          objectMapper.writeValueAsString(objectNode),
        )

        putLong("LocationProviderLocationRepository-timestamp", currentTime)
      }
    }
    pendingRequest = null
    request.complete(result)

    // The deferred is already complete here, so this returns the result without suspending.
    return request.await()
  }
}
