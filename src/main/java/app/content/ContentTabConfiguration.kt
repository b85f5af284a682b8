package app.content

import app.renvitro.MutableRenviTro

/**
 * One tab of the hello response: its id, title, root link, and the name its icons are looked up
 * by in TabIcons (the tab's icon type).
 */
data class ContentTabConfiguration(
    val id: String,
    val title: String,
    val rootRenviTro: MutableRenviTro,
    val tabName: String,
) {
    /** The title under the name the bottom navigation reads. */
    val tabTitle: String
        get() = title
}
