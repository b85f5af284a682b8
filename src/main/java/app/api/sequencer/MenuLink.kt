/*
 * Holds the fields of one menu link, and any of them may be null.
 */
package app.api.sequencer

data class MenuLink(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val linkUrl: String?,
    val iconUrl: String?,
    val iconImageDescription: String?
)
