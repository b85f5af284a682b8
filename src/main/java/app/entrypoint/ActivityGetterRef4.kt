/*
 * Exposes the monitor's getActivity as a suspending operator invoke on this object.
 */
package app.entrypoint

import app.activity.ActivityLifecycleMonitor

internal class ActivityGetterRef4(private val monitor: ActivityLifecycleMonitor) {

    suspend operator fun invoke() = monitor.getActivity()
}
