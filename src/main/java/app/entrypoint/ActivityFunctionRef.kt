package app.entrypoint

import activity.Activity2
import app.activity.ActivityLifecycleMonitor

/**
 * Exposes receiver.getActivity as a suspend function bound to this monitor.
 */
private class ActivityFunctionRef(
    private val receiver: ActivityLifecycleMonitor,
) : suspend () -> Activity2 {
    override suspend operator fun invoke(): Activity2 = receiver.getActivity()
}
