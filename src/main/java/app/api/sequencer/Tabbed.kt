package app.api.sequencer

/**
 * Tabs read from tabInfo.tabs; the list may be empty.
 */
data class Tabbed(
    val tabInfos: List<TabInfo>
) : TabConfiguration()
