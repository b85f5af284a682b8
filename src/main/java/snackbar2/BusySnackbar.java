/*
 * Bottom bar whose content view is scaled vertically and whose frame animation in the busy-box
 * image is started on show and stopped on hide. BaseTransientBottomBar drives the BusyCallback it
 * is given, calling animateContentIn when showing and animateContentOut when hiding.
 */
package snackbar2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import edu.sfsu.m.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

/*
  A bottom bar that shows an animated busy indicator.
*/

public final class BusySnackbar extends BaseTransientBottomBar<BusySnackbar> {

  public static final int DEFAULT_STYLE;
  static {
    DEFAULT_STYLE = 0;
  }

  public BusySnackbar(ViewGroup parent, View content, BusyCallback contentViewCallback) {
    super(parent.getContext(), parent, content, contentViewCallback);
  }

  // Scales the content in and out and runs the busy animation while it is shown.
  public static final class BusyCallback implements ContentViewCallback {
    public final View view;

    public final AnimationDrawable spinner;

    public BusyCallback(final View rootView) {
      this.view = rootView;

      // The busy-box image must hold an AnimationDrawable, or the cast throws when the callback is
      // created.
      final ImageView imgv = ((ImageView)view.findViewById(R.id.snack_busyBox));
      spinner = ((AnimationDrawable)imgv.getDrawable());
    }

    @Override
    public void animateContentOut(int delay, int duration) {
      ViewPropertyAnimatorCompat anim;
      View view = this.view;

      // Starts from full height and shrinks to zero; the duration and a zero start delay are set,
      // so the passed delay is not used on the way out.
      view.setScaleY(1f);
      anim = ViewCompat.animate(this.view);
      View animatedView = view;
      if (animatedView != null)
        animatedView.animate().scaleY(0F);

      anim.setDuration(duration);
      anim.setStartDelay(0);

      // The spinner stops at once rather than after the shrink ends.
      spinner.stop();
    }

    @Override
    public void animateContentIn(int delay, int duration) {
      ViewPropertyAnimatorCompat anim;

      spinner.start();
      View view = this.view;

      // Mirrors animateContentOut: grows from zero height to full, and here the passed delay is
      // set as the start delay.
      view.setScaleY(0F);
      anim = ViewCompat.animate(this.view);
      View animatedView = view;
      if (animatedView != null)
        animatedView.animate().scaleY(1f);

      anim.setDuration(duration);
      anim.setStartDelay(delay);
    }
  }
}
