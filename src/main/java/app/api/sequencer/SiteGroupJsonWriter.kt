/*
 * Writes a site's title, group id, root URL and home URL into a given JSON object; sitegroup is
 * null when the site has no group.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode
import site.SiteEntry

class SiteGroupJsonWriter(
    private val site: SiteEntry
) : (ObjectNode) -> Unit {
    override fun invoke(
        json: ObjectNode
    ) {
        json.put("title", site.title)
        json.put("sitegroup", site.siteGroup?.id)
        json.put("rootURL", site.rootUrl)
        json.put("homeURL", site.homeUrl)
    }
}
