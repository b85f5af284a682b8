/*
 * Animator listener that passes the bar's b value to onViewShown on the bar's callback when the
 * animation starts, and calls g on the bar when it ends.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarStartListener extends AnimatorListenerAdapter
{

    public final BaseTransientBottomBar bar;
    public final int position;

    public SnackbarStartListener(BaseTransientBottomBar base, int position1)
    {
        bar = base;
        position = position1;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        bar.g();
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
        // j and b are read at animation start, so changes made to the bar after construction are
        // seen.
        bar.j.onViewShown(bar.b);
    }
}
