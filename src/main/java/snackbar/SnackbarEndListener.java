/*
 * Animator listener that calls g on the stored bar when the animation ends. Other animator events
 * use AnimatorListenerAdapter's empty methods, so they do nothing here.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarEndListener extends AnimatorListenerAdapter
{

    public final BaseTransientBottomBar bar;
    public final int position;

    public SnackbarEndListener(BaseTransientBottomBar bar, int position)
    {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        bar.g();
    }
}
