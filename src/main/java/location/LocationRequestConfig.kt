/*
 * Holds the settings for one location request, with fixed intervals of 60 s and 10 s that are not
 * constructor parameters. Equality and hashing cover all five values, including the two fixed
 * intervals.
 */
package location

import kotlin.time.Duration.Companion.seconds

class LocationRequestConfig(
  val accuracy: LocationPriority,
  val minimumDistanceMeters: Float,
  val timeoutMillis: Long?,
) {

  enum class LocationPriority {
    HIGH,
    MEDIUM,
    LOW,
    UNSPECIFIED,
  }

  /**
   * 60 seconds gives 60000 ms; 10 seconds below gives 10000 ms.
   */
  val intervalMillis: Long = 60.seconds.inWholeMilliseconds
  val fastestIntervalMillis: Long = 10.seconds.inWholeMilliseconds

  override fun toString(): String =
    "LocationRequestConfig(accuracy=$accuracy, intervalMillis=$intervalMillis, " +
      "fastestIntervalMillis=$fastestIntervalMillis, minimumDistanceMeters=$minimumDistanceMeters, " +
      "timeoutMillis=$timeoutMillis)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationRequestConfig) return false
    if (accuracy != other.accuracy) return false
    if (intervalMillis != other.intervalMillis) return false
    if (fastestIntervalMillis != other.fastestIntervalMillis) return false
    // The Float field is compared with compareTo instead of ==.
    if (minimumDistanceMeters.compareTo(other.minimumDistanceMeters) != 0) return false
    if (timeoutMillis != other.timeoutMillis) return false
    return true
  }

  override fun hashCode(): Int {
    var result = accuracy.hashCode()
    result = 31 * result + intervalMillis.hashCode()
    result = 31 * result + fastestIntervalMillis.hashCode()
    result = 31 * result + minimumDistanceMeters.hashCode()
    // A null timeout adds 0 to the hash.
    result = 31 * result + (timeoutMillis?.hashCode() ?: 0)
    return result
  }
}
