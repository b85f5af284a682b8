/*
 * Animator listener that calls h on the stored bar when the animation ends; every other animator
 * event keeps AnimatorListenerAdapter's empty default.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarHideListener extends AnimatorListenerAdapter
{

    public final BaseTransientBottomBar bar;

    public SnackbarHideListener(BaseTransientBottomBar bar1)
    {
        bar = bar1;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        bar.h();
    }
}
