package external

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import biometric.ActivityReference

/**
 * Registered while a Custom Tab is open over [activity]: [reference] points at that activity until
 * it is destroyed, then the reference is cleared and these callbacks unregister themselves.
 */
class ActivityCallbacks(
    activity: AppCompatActivity,
    private val reference: ActivityReference,
) : Application.ActivityLifecycleCallbacks {

    init {
        reference.activityReference = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === reference.activityReference) {
            reference.activityReference = null
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
