/*
 * Runnable that, when run, shows a toast of the stored message using the application context.
 */
package app.utils;

import android.widget.Toast;

import welbemex.tordelor.application.TordelorApplication;

public final class ToastRunnable
implements Runnable {
    public final String message;
    public final int duration;

    @Override
    public final void run() {
        Toast.makeText(TordelorApplication.instance, this.message, this.duration).show();
    }

    public ToastRunnable(String message) {
        this.message = message;
        // 0 is Toast.LENGTH_SHORT.
        this.duration = 0;
    }
}
