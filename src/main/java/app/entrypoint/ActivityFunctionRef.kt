/*
 * Exposes an ActivityLifecycleMonitor as a no-argument suspend function whose result is the
 * monitor's getActivity value.
 */
package app.entrypoint

import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor

private class ActivityFunctionRef(
    private val receiver: ActivityLifecycleMonitor,
) : suspend () -> AppCompatActivity {
    override suspend operator fun invoke(): AppCompatActivity = receiver.getActivity()
}
