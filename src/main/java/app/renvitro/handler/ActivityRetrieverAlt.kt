package app.renvitro.handler

import app.activity.ActivityLifecycleMonitor
import e.e_2

internal class ActivityRetrieverAlt(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) : suspend () -> e_2 {

    /**
     * Behaves the same as ActivityRetriever; both delegate to getActivity.
     */
    override suspend fun invoke(): e_2 = activityLifecycleMonitor.getActivity()
}
