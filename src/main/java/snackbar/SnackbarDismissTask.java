/*
 * Wraps a call to the bar's g method in a Runnable, so it can be posted to run later.
 */
package snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarDismissTask
    implements Runnable
{

    public final BaseTransientBottomBar bar;

    public SnackbarDismissTask(BaseTransientBottomBar base)
    {
        bar = base;
    }

    @Override
    public final void run()
    {
        bar.g();
    }
}
