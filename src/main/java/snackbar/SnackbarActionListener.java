/*
 * Wraps a click listener so that a click runs it and then dismisses the snackbar it was given.
 */
package snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public final class SnackbarActionListener
    implements android.view.View.OnClickListener
{

    public final Snackbar snackbar;
    public final android.view.View.OnClickListener listener;

    public SnackbarActionListener(Snackbar snackbar1, android.view.View.OnClickListener onclicklistener)
    {
        snackbar = snackbar1;
        listener = onclicklistener;
    }

    @Override
    public final void onClick(View view)
    {
        BaseTransientBottomBar baseTransientBottomBar = snackbar;
        View.OnClickListener onClickListener = listener;
        // The snackbar is checked before the wrapped listener runs, so a null snackbar fails
        // before any click handling happens.
        Objects.requireNonNull(baseTransientBottomBar);
        onClickListener.onClick(view);
        // The bar is dismissed only after the wrapped listener returns. If that listener throws,
        // it stays.
        baseTransientBottomBar.dismiss();
    }
}
