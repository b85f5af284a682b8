/*
 * Maps one JSON field to a SiteGroup. The trimmed key becomes its id and the title is trimmed. A
 * location is built only when the value's location object has both lat and lon.
 */
package app.api.sequencer

import app.util.getDoubleOrNull
import app.util.getFloatOrNull
import app.util.getTextOrNull
import com.fasterxml.jackson.databind.JsonNode
import site.SiteGroup

object SiteGroupMapper: (Map.Entry<String, JsonNode>) -> SiteGroup {
    override fun invoke(jsonEntry: Map.Entry<String, JsonNode>): SiteGroup {
        val id = jsonEntry.key.trim()
        val title = jsonEntry.value.getTextOrNull("title")?.trim()
        val location = jsonEntry.value.get("location")
            ?.takeIf { it.has("lat") && it.has("lon") }
            ?.let {
                // Altitude is optional and stays null when absent.
                SiteGroup.Location(
                    latitude = it.getDoubleOrNull("lat")!!,
                    longitude = it.getDoubleOrNull("lon")!!,
                    altitude = it.getFloatOrNull("altitude")
                )
            }
        return SiteGroup(
            id = id,
            title = title,
            location = location
        )
    }
}
