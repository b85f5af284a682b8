package app.lock

import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import java.util.Timer

/**
 * Responsible for locking the app once it has stayed in the background for the lock timeout.
 * This class listens to changes to the [ActivityLifecycleMonitor] for any changes to foreground behavior.
 * Leaving the foreground schedules a lock after the repository's timeout,
 * returning to the foreground cancels the pending lock.
 */
internal class AppLockTimeout(
    activityLifecycleMonitor: ActivityLifecycleMonitor,
    val repository: AppLockRepository
) {
    /**
     * Lazy, so the timer thread is created only when the first lock is scheduled.
     */
    private val timer by lazy { Timer() }

    var pendingTask: LockTimerTask? = null

    init {
        val listener = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Only property id 1 is handled here, and every other change is ignored.
                if (propertyId != 1) return

                if (activityLifecycleMonitor.isActivityInForeground) {
                    synchronized(this@AppLockTimeout) {
                        // Coming back to the foreground cancels the pending lock before it fires.
                        pendingTask?.cancel()
                        pendingTask = null
                    }
                } else {
                    synchronized(this@AppLockTimeout) {
                        // This runs under the same monitor as cancellation and the task itself, so
                        // the two steps do not interleave.
                        repository.getTimeoutMillis()?.let { timeout ->
                            LockTimerTask(this@AppLockTimeout).also {
                                pendingTask = it
                                timer.schedule(it, timeout)
                            }
                        }
                    }
                }
            }
        }
        activityLifecycleMonitor.addOnPropertyChangedCallback(listener)
    }
}
