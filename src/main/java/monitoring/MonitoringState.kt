package monitoring

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the monitoring stand-in knows in this process: whether reporting is on and the last screen
 * reported. Stand-in for the app's crash and usage monitoring service (see README).
 */
class MonitoringState {
    val enabled = MutableStateFlow(false)
    val currentScreen = MutableStateFlow<String?>(null)
}
