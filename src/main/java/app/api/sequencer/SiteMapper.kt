/*
 * Maps one JSON site field to a SiteEntry, linking it to the SiteGroup whose id equals the trimmed
 * sitegroup text.
 */
package app.api.sequencer

import app.util.getTextOrNull
import com.fasterxml.jackson.databind.JsonNode
import site.SiteEntry
import site.SiteGroup

class SiteMapper(
    val siteGroups: List<SiteGroup>
): (Map.Entry<String, JsonNode>) -> SiteEntry {
    override fun invoke(jsonEntry: Map.Entry<String, JsonNode>): SiteEntry {
        val siteId = jsonEntry.key
        val siteJson = jsonEntry.value
        // let runs even when the text is null. find returns the first group with an equal id, or
        // null if none matches.
        val siteGroup = siteJson.getTextOrNull("sitegroup")?.trim()
            .let { groupId ->
                siteGroups.find { (it.id == groupId) }
            }
        return SiteEntry(
            id = siteId,
            title = siteJson.getTextOrNull("title"),
            siteGroup = siteGroup,
            rootUrl = siteJson.getTextOrNull("rootURL"),
            homeUrl = siteJson.getTextOrNull("homeURL")
        )
    }
}
