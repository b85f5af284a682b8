package app.api.sequencer

import app.util.mapFields
import app.util.parseJson
import app.support.ResponseValidator

object SitesResponseParser: (String) -> SitesApiResponse {
    override fun invoke(
        str: String
    ): SitesApiResponse {
        val responseBody = parseJson(str)
        // Validation runs before any field is read.
        ResponseValidator.instance.validate(responseBody, "sites")

        val response = responseBody.get("response")
        // Site groups are mapped first because SiteMapper needs them to build each site.
        val siteGroups = mapFields(response.get("sitegroups"), SiteGroupMapper.instance)
        // A missing "sites" field gives an empty list.
        val sites = (response.get("sites")?.fields()?.asSequence() ?: emptySequence()).map(SiteMapper(siteGroups)).toList()
        return SitesApiResponse(sites, siteGroups)
    }
}
