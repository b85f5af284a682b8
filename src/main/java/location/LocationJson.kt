/*
 * Converts android.location.Location to and from JSON text with Jackson, storing each field under
 * its property name. Fields added in API 26 and 29 are written and read only on devices at or
 * above those levels. Reading fills absent numbers with zero, so toJson output read back on the
 * same device restores every field handled here.
 */
package location

import android.location.Location
import android.os.Build
import app.util.getDoubleOrNull
import app.util.getFloatOrNull
import app.util.getLongOrNull
import app.util.getTextOrNull
import app.util.parseJson
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/** Writes a Location to JSON for the location cache and reads it back. */
internal object LocationJson {

/**
 * Each field whose OrNull getter yields null falls back to zero. For example, JSON holding only
 * latitude 1.5 and longitude 2.5 gives a Location with those coordinates, accuracy 0f and time 0.
 */
internal fun fromJson(s: String): Location {
  val node: JsonNode = s.parseJson()
  val location = Location(
    node.getTextOrNull("provider")).apply {
      accuracy = node.getFloatOrNull("accuracy") ?: 0f
      altitude = node.getDoubleOrNull("altitude") ?: 0.0
      bearing = node.getFloatOrNull("bearing") ?: 0f
      elapsedRealtimeNanos = node.getLongOrNull("elapsedRealtimeNanos") ?: 0
      latitude = node.getDoubleOrNull("latitude") ?: 0.0
      longitude = node.getDoubleOrNull("longitude") ?: 0.0
      speed = node.getFloatOrNull("speed") ?: 0f
      time = node.getLongOrNull("time") ?: 0
    }

    // These setters exist only from API 26, so on older devices these keys are ignored even when
    // present.
    if (Build.VERSION.SDK_INT >= 26) {
      location.bearingAccuracyDegrees = node.getFloatOrNull("bearingAccuracyDegrees") ?: 0f
      location.speedAccuracyMetersPerSecond = node.getFloatOrNull("speedAccuracyMetersPerSecond") ?: 0f
      location.verticalAccuracyMeters = node.getFloatOrNull("verticalAccuracyMeters") ?: 0f
    }

    if (Build.VERSION.SDK_INT >= 29) {
      // The value is read as a double to match the property's type, and only from API 29.
      location.elapsedRealtimeUncertaintyNanos = node.getDoubleOrNull("elapsedRealtimeUncertaintyNanos") ?: 0.0
    }

  return location
}

@Throws(JsonProcessingException::class)
internal fun toJson(location: Location): String =
  ObjectMapper().run {
    val objectNode = createObjectNode().apply {
      put("accuracy", location.accuracy)
      put("altitude", location.altitude)
      put("bearing", location.bearing)
      put("elapsedRealtimeNanos", location.elapsedRealtimeNanos)
      put("latitude", location.latitude)
      put("longitude", location.longitude)
      // A null provider is stored as a JSON null, and fromJson passes whatever getTextOrNull
      // returns for it to the Location constructor.
      put("provider", location.provider)
      put("speed", location.speed)
      put("time", location.time)

      if (Build.VERSION.SDK_INT >= 26) {
        put("bearingAccuracyDegrees", location.bearingAccuracyDegrees)
        put("speedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond)
        put("verticalAccuracyMeters", location.verticalAccuracyMeters)
      }

      if (Build.VERSION.SDK_INT >= 29) {
        put("elapsedRealtimeUncertaintyNanos", location.elapsedRealtimeUncertaintyNanos)
      }
    }

    writeValueAsString(objectNode)
  }
}
