package app.api.sequencer

/**
 * Every field is nullable because each key may be missing from a tab entry.
 */
data class TabInfo(
    val id: String?,
    val title: String?,
    val rootUrl: String?,
    val iconName: String?,
    val navBarImage: String?
)
