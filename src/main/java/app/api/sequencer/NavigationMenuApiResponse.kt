/*
 * Describes a navigation menu: required title and sections, with optional icon, search input,
 * footer and labels.
 */
package app.api.sequencer

data class NavigationMenuApiResponse(
    val title: String,
    val iconUrl: String?,
    val menuSections: List<MenuSection>,
    val searchInput: MenuSearchInput?,
    val menuFooter: MenuFooter?,
    val openLabel: String?,
    val closeLabel: String?,
)
