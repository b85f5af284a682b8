/*
 * Holds the parsed site entries together with the site groups they reference.
 */
package app.api.sequencer

import site.SiteEntry
import site.SiteGroup

data class SitesApiResponse(
    val sites: List<SiteEntry>,
    val siteGroups: List<SiteGroup>
)
