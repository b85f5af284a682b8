package app.renvitro.handler

import app.activity.ActivityLifecycleMonitor
import e.e_2

internal class ActivityRetriever(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) : suspend () -> e_2 {

    /**
     * Unlike ActivityGetter, this suspends in getActivity and yields a non-null result.
     */
    override suspend fun invoke(): e_2 = activityLifecycleMonitor.getActivity()
}
