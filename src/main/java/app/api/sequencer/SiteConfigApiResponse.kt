package app.api.sequencer

import page.PageLink
import theme.SiteTheme

/**
 * Only topNavBarImageUrl is nullable; the link map may be empty.
 */
data class SiteConfigApiResponse(
    val siteTheme: SiteTheme,
    val topNavBarImageUrl: String?,
    val navigationGroupLinks: Map<String, PageLink>,
    val siteHomeHasTopNavBar: Boolean,
)

/**
 * The site configuration the site config request returned.
 */
typealias SiteConfig = SiteConfigApiResponse
