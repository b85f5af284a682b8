package holders

import monitoring.MonitoringState

/**
 * Holds the one monitoring state that every graph built in this process shares.
 */
object MonitoringStateHolder {
    @JvmField
    val lock = Any()

    @JvmField
    var instance: MonitoringState? = null
}
