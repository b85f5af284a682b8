package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.BaseObservable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlin.properties.Delegates

/**
 * Tracks the current activity and exposes it as a suspending resource for coroutine code to get.
 * Also provides app-wide flows (regardless of the current activity) of activity lifecycle events.
 */
class ActivityLifecycleMonitor : BaseObservable(), Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    /**
     * Whether an activity is currently in the foreground.
     */
    var isActivityInForeground: Boolean by Delegates.observable(false, { _, _, _ ->
        // Data binding property id of isActivityInForeground
        notifyPropertyChanged(1)
    })
        private set

    /**
     * Currently started activity.
     */
    var currentActivity: AppCompatActivity? by Delegates.observable<AppCompatActivity?>(null, { _, oldActivity, newActivity ->
        if (oldActivity != newActivity) {
            // Data binding property id of currentActivity
            notifyPropertyChanged(3)
        }
    })
        private set

    private var activityWaiter: CompletableDeferred<AppCompatActivity>? = null

    /**
     * An unbounded buffer lets tryEmit always succeed without suspending. With no replay, an event
     * emitted while nobody collects is not delivered later.
     */
    private val startedChannel = MutableSharedFlow<AppCompatActivity>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Event when first activity is started. I.e. when the app is brought into the foreground
     * if an existing activity was not present.
     */
    val startedEvents: SharedFlow<AppCompatActivity> = startedChannel

    private val stoppedChannel = MutableSharedFlow<AppCompatActivity>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Event when last activity is stopped. I.e. when the app has been moved to background.
     */
    val stoppedEvents: SharedFlow<AppCompatActivity> = stoppedChannel

    private val resumedChannel = MutableSharedFlow<AppCompatActivity>(extraBufferCapacity = Int.MAX_VALUE)

    val resumedEvents: SharedFlow<AppCompatActivity> = resumedChannel

    suspend fun getActivity(): AppCompatActivity = coroutineScope {
        val activity = currentActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // All callers share one deferred. The first caller creates it, and the next accepted
            // activity completes it for everyone.
            activityWaiter?.await() ?: (CompletableDeferred<AppCompatActivity>().also { activityWaiter = it }).await()
        } else {
            activity
        }
    }

    /**
     * Finishing or destroyed activities and NonMonitoredActivity never become current, so
     * getActivity never returns them.
     */
    private fun updateCurrentActivity(activity: Activity) {
        if (activity is AppCompatActivity && activity !is NonMonitoredActivity &&
            !activity.isFinishing && !activity.isDestroyed) {
            currentActivity = activity
            activityWaiter?.complete(activity)
            activityWaiter = null
        }
    }

    private fun clearCurrentActivity(activity: Activity) {
        // Clears only if the departing activity is still the current one. When A opens B, B starts
        // before A stops, so A's stop leaves B in place.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        updateCurrentActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        clearCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        updateCurrentActivity(activity)
        if (activity !is NonMonitoredActivity) {
            if (activity is AppCompatActivity) {
                resumedChannel.tryEmit(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    @Synchronized
    override fun onActivityStarted(activity: Activity) {
        updateCurrentActivity(activity)
        if (activity !is NonMonitoredActivity) {
            // NonMonitoredActivity neither counts toward foreground state nor fires started and
            // stopped events.
            setStartedCount(startedCount + 1)
            // Emits only on the 0 to 1 transition, so moving between activities emits nothing.
            if (activity is AppCompatActivity && startedCount == 1) {
                // If first started activity.
                startedChannel.tryEmit(activity)
            }
        }
    }

    @Synchronized
    override fun onActivityStopped(activity: Activity) {
        clearCurrentActivity(activity)
        if (activity !is NonMonitoredActivity) {
            setStartedCount(startedCount - 1)
            // Emits only on the 1 to 0 transition, when no monitored activity is started.
            if (activity is AppCompatActivity && startedCount == 0) {
                // If last started activity.
                stoppedChannel.tryEmit(activity)
            }
        }
    }

    @Synchronized
    private fun setStartedCount(newValue: Int) {
        val oldValue = startedCount
        startedCount = newValue

        if (oldValue != startedCount) {
            // Data binding property id of startedCount
            notifyPropertyChanged(6)
        }

        // The observable delegate notifies on every assignment, even when the value is unchanged.
        isActivityInForeground = startedCount > 0
    }
}
