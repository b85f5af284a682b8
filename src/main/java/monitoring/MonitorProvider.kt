package monitoring

/**
 * Part of the monitoring stand-in (see README). Creates the monitor on first use and reports through it only while the shared state is on.
 */
class MonitorProvider(factory: () -> Monitor, private val state: MonitoringState) {
    val monitor by lazy(factory)

    fun report(event: String) {
        state.currentScreen.value = event
        if (state.enabled.value) monitor.report(event)
    }
}
