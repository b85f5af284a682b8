/*
 * Singleton Executor that posts each runnable to a handler on the main looper. Tasks run later on
 * the main thread in the order they were posted, even when execute is called from the main thread.
 */
package app.threading;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @SuppressLint("ThreadPoolCreation")
    public static final Handler handler = new Handler(Looper.getMainLooper());

    @Override public final void execute(Runnable r) {
        handler.post(r);
    }
}
