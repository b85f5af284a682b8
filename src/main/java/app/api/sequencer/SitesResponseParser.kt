package app.api.sequencer

import app.util.mapFields
import app.util.parseJson
import sites.SiteEntry

object SitesResponseParser : (String) -> SitesApiResponse {

    override fun invoke(json: String): SitesApiResponse {
        val rootNode = json.parseJson()
        // Groups are parsed first because SiteMapper resolves each site against them.
        val siteGroups = rootNode["sitegroups"].mapFields(SiteGroupMapper.instance)
        // A missing sites key gives an empty list; order follows the JSON fields.
        val sites: List<SiteEntry> = rootNode["sites"]?.fields()?.asSequence()
            ?.map(SiteMapper(siteGroups))?.toList() ?: emptyList()
        return SitesApiResponse(sites, siteGroups)
    }
}
