/*
 * Locks the current activity to portrait on non-tablet devices. At construction it registers a
 * property-change callback on the monitor, and whenever property id 3 (currentActivity) changes to
 * a non-null activity whose is_tablet resource is false, it requests portrait.
 */
package app.activity

import android.content.pm.ActivityInfo
import app.util.ComposeRenderCallback
import edu.sfsu.m.R
import logging.Log2

class OrientationLocker(private val activityLifecycleMonitor: ActivityLifecycleMonitor) {
    init {
        activityLifecycleMonitor.addOnPropertyChangedCallback(ComposeRenderCallback { _, field ->
            // Data binding property id of ActivityLifecycleMonitor.currentActivity
            if (field == 3) {
                val activity = activityLifecycleMonitor.currentActivity
                if (activity != null &&
                    activity.resources.getBoolean(R.bool.is_tablet) == false) {
                    try {
                        // Setting the orientation can throw IllegalStateException, which is logged
                        // rather than rethrown.
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } catch (e: IllegalStateException) {
                        Log2.error("Unable to lock orientation, message: ${e.message}")
                    }
                }
            }
        })
    }
}
