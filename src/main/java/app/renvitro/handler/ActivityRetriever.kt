/*
 * Wraps ActivityLifecycleMonitor.getActivity as a suspending no-argument function, so callers get
 * a non-null AppCompatActivity after suspending.
 */
package app.renvitro.handler

import app.activity.ActivityLifecycleMonitor
import androidx.appcompat.app.AppCompatActivity

internal class ActivityRetriever(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) : suspend () -> AppCompatActivity {

    override suspend fun invoke(): AppCompatActivity = activityLifecycleMonitor.getActivity()
}
