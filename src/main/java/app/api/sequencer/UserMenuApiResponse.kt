/*
 * Holds a user menu's title, icon, sections and open/close labels.
 */
package app.api.sequencer

data class UserMenuApiResponse(
    val title: String,
    val iconUrl: String?,
    val menuSections: List<MenuSection>,
    val openLabel: String?,
    val closeLabel: String?
)
