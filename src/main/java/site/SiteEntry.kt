package site

/**
 * One site of sites.json; siteGroup is the group its "sitegroup" id names, when there is one.
 */
data class SiteEntry(
    val id: String,
    val title: String?,
    val siteGroup: SiteGroup?,
    val rootUrl: String?,
    val homeUrl: String?,
)
