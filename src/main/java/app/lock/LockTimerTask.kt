/*
 * Timer task that locks the repository when run, then cancels and clears the monitor's pending
 * task under its lock.
 */
package app.lock

import java.util.TimerTask

internal class LockTimerTask(private val monitor: AppLockTimeout) : TimerTask() {
    override fun run() {
        synchronized(monitor) {
            monitor.repository.lock()

            synchronized(monitor) {
                monitor.pendingTask?.cancel()
                monitor.pendingTask = null
            }
        }
    }
}
