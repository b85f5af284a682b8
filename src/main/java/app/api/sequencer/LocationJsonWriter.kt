/*
 * Writes a site group's title into a given JSON object, plus a nested location object with lat,
 * lon and altitude only when the group has a location.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode
import site.SiteGroup

class LocationJsonWriter(
    private val place: SiteGroup
) : (ObjectNode) -> Unit {
    override fun invoke(
        json: ObjectNode
    ) {
        json.put("title", place.title)
        // Without a location the key is left out entirely.
        place.location?.let { location ->
            val locationNode: ObjectNode = json.putObject("location")
            locationNode.put("lat", location.latitude)
            locationNode.put("lon", location.longitude)
            locationNode.put("altitude", location.altitude)
        }
    }
}
