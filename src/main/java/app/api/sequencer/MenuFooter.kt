/*
 * Holds footer content and sizing for a menu, every field optional.
 */
package app.api.sequencer

data class MenuFooter(
    val html: String?,
    val siteText: String?,
    val siteUrl: String?,
    val height: Int?
)
