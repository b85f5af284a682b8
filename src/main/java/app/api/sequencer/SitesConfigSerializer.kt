/*
 * Turns a SitesApiResponse into a JSON string with a "sites" object keyed by site id and a
 * "sitegroups" object keyed by group id, filling each entry through the matching writer; a null
 * input gives null.
 */
package app.api.sequencer

import app.util.buildObjectNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

internal object SitesConfigSerializer : Function1<SitesApiResponse?, String?> {

    override fun invoke(sites: SitesApiResponse?): String? {
        return sites?.let {
            val mapper = ObjectMapper()
            val root = mapper.createObjectNode()
            val sitesNode = root.putObject("sites")
            // Duplicate ids overwrite: a later site with the same id replaces the earlier entry.
            sites.sites.forEach { siteInfo ->
                sitesNode.set<ObjectNode>(siteInfo.id, buildObjectNode(SiteGroupJsonWriter(siteInfo)))
            }
            val siteGroupsNode = root.putObject("sitegroups")
            sites.siteGroups.forEach { locationInfo ->
                siteGroupsNode.set<ObjectNode>(locationInfo.id, buildObjectNode(LocationJsonWriter(locationInfo)))
            }
            return mapper.writeValueAsString(root)
        }
    }

}
