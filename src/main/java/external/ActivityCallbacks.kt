package external

import android.app.Activity
import android.app.Application
import android.os.Bundle
import biometric.ActivityReference

/**
 * Follows the activity that opened an external tab: once it is destroyed, the reference to it is
 * dropped and these callbacks unregister themselves.
 */
class ActivityCallbacks(
    private val activity: Activity,
    private val reference: ActivityReference,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(destroyed: Activity) {
        if (destroyed !== activity) return
        reference.activityReference = null
        activity.application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
