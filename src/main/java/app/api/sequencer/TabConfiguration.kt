package app.api.sequencer

/**
 * The tab bar a hello response describes: Tabbed with its tabs, or SentinelState when it has none.
 */
sealed class TabConfiguration
