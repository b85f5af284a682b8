/*
 * Same adapter shape as ActivityFunctionRef: a suspend no-argument function delegating each call
 * to the monitor's getActivity.
 */
package app.entrypoint

import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor

private class ActivityFunctionRef2(
    private val receiver: ActivityLifecycleMonitor
) : suspend () -> AppCompatActivity {
    override suspend operator fun invoke(): AppCompatActivity = receiver.getActivity()
}
