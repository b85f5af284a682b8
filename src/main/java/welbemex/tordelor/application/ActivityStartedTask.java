/*
 * Runnable posted to the main thread by onActivityStarted; running it calls onStarted on each
 * non-null listener, in list order, with no arguments.
 */
package welbemex.tordelor.application;

import android.app.Activity;

import java.util.Iterator;

public final class ActivityStartedTask implements Runnable {
    public final Activity activity;

    public ActivityStartedTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Changing the shared list from inside onStarted makes this iterator throw
        // ConcurrentModificationException.
        Iterator it = TordelorApplication.listeners.iterator();
        while (it.hasNext()) {
            TordelorApplication.ActivityLifecycleListener activityLifecycleListener = (TordelorApplication.ActivityLifecycleListener) it.next();
            if (activityLifecycleListener != null) {
                activityLifecycleListener.onStarted();
            }
        }
    }
}
