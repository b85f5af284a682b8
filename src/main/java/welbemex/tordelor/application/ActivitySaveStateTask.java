/*
 * Runnable posted to the main thread by onActivitySaveInstanceState; running it calls onSaveState
 * on each non-null listener, in list order, with no arguments.
 */
package welbemex.tordelor.application;

import android.app.Activity;
import android.os.Bundle;

import java.util.Iterator;

public final class ActivitySaveStateTask implements Runnable {
    public final Activity activity;
    public final Bundle bundle;

    public ActivitySaveStateTask(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        // A listener that adds to or removes from the shared list inside onSaveState makes this
        // iterator throw ConcurrentModificationException.
        Iterator it = TordelorApplication.listeners.iterator();
        while (it.hasNext()) {
            TordelorApplication.ActivityLifecycleListener activityLifecycleListener = (TordelorApplication.ActivityLifecycleListener) it.next();
            if (activityLifecycleListener != null) {
                activityLifecycleListener.onSaveState();
            }
        }
    }
}
