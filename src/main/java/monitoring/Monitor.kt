package monitoring

import android.content.Context
import timber.log.Timber

/**
 * Stand-in for the crash and usage monitoring service (see README): reports go to the log
 * instead of a server.
 */
class Monitor private constructor(private val config: MonitoringConfig) {

    fun report(event: String) {
        if (config.enabled) Timber.tag("Monitor").i("%s %s", event, config.values())
    }

    companion object {
        @JvmStatic
        fun create(context: Context, config: MonitoringConfig): Monitor = Monitor(config)
    }
}
