/*
 * Animator listener that reports a slide to the bar's callback when an animation starts and calls
 * h on the bar when it ends.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarSlideListener extends AnimatorListenerAdapter
{

    public final BaseTransientBottomBar bar;

    public SnackbarSlideListener(BaseTransientBottomBar bar)
    {
        this.bar = bar;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        bar.h();
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
        BaseTransientBottomBar baseTransientBottomBar = bar;
        // The callback and both values are read when the animation starts, not at construction, so
        // j must be set by then.
        SnackbarCallback SnackbarCallback = baseTransientBottomBar.j;
        int i = baseTransientBottomBar.c;
        int j = baseTransientBottomBar.a;
        // The first argument is c minus a: c = 200 and a = 50 give onSlide(150, 50).
        SnackbarCallback.onSlide(i - j, j);
    }
}
