/*
 * Parses sites JSON into site entries and site groups. invoke expects a live reply whose command
 * is "sites" and whose data sits under "response", while cached reads the same fields from the
 * root.
 */
package app.api.sequencer

import app.util.mapFields
import app.util.parseJson
import com.fasterxml.jackson.databind.JsonNode
import site.SiteEntry

object SitesResponseParser: (String) -> SitesApiResponse {
    override fun invoke(
        str: String
    ): SitesApiResponse {
        val responseBody = str.parseJson()
        // Throws UnexpectedCommandException before any parsing when the command differs.
        UnexpectedCommandException.validator.checkCommand(responseBody, "sites")

        val response = responseBody.get("response")
        return parse(response)
    }

    /**
     * Reads the cached form, which SitesConfigSerializer writes with the fields at the root.
     */
    val cached: (String) -> SitesApiResponse = { json -> parse(json.parseJson()) }

    private fun parse(rootNode: JsonNode): SitesApiResponse {
        // Groups are parsed first because SiteMapper is built from them, and a missing key gives
        // an empty list.
        val siteGroups = rootNode["sitegroups"]?.mapFields(SiteGroupMapper) ?: emptyList()
        val sites: List<SiteEntry> = rootNode["sites"]?.fields()?.asSequence()
            ?.map(SiteMapper(siteGroups))?.toList() ?: emptyList()
        return SitesApiResponse(sites, siteGroups)
    }
}
