/*
 * Returns whatever the lifecycle monitor's getActivity yields, from a suspending invoke.
 */
package app.entrypoint

import app.activity.ActivityLifecycleMonitor

internal class ActivityGetterRef5(private val monitor: ActivityLifecycleMonitor) {

    suspend operator fun invoke() = monitor.getActivity()
}
