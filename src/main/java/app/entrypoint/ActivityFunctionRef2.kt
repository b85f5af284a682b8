package app.entrypoint

import activity.Activity2
import app.activity.ActivityLifecycleMonitor

/**
 * Same forwarding as ActivityFunctionRef, in its own class bound to its monitor.
 */
private class ActivityFunctionRef2(
    private val receiver: ActivityLifecycleMonitor
) : suspend () -> Activity2 {
    override suspend operator fun invoke(): Activity2 = receiver.getActivity()
}
