/*
 * The same suspending adapter over ActivityLifecycleMonitor.getActivity as ActivityRetriever,
 * giving callers a non-null activity from a no-argument function.
 */
package app.renvitro.handler

import app.activity.ActivityLifecycleMonitor
import androidx.appcompat.app.AppCompatActivity

internal class ActivityRetrieverAlt(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) : suspend () -> AppCompatActivity {

    override suspend fun invoke(): AppCompatActivity = activityLifecycleMonitor.getActivity()
}
