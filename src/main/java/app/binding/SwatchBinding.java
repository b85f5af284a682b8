/*
 * Binds a user menu section heading. When there is a heading string, the label shows it with the
 * theme's heading color, padding and background; when there is none, a divider is shown instead.
 * Construction maps three views and sets bit 0x2, setVariable sets 0x1, and executeBindings reads
 * and clears the flags under the lock before applying every property when either bit is set. The
 * theme's heading background color fills both the divider and the label.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.ui.bindings.CommonBindings;

import edu.sfsu.m.R;
import theme.Padding;
import theme.UserMenuTheme;
import usermenu.UserMenuSectionHeadingViewModel;

public final class SwatchBinding extends ViewModelBindingBase {
  public long dirtyFlags = -1;

  public final View divider;

  public final TextView label;

  public SwatchBinding(View contentView) {
    super(null, contentView, 0);
    // Three bound views: the outer frame at index 0, the divider at index 1 and the label at index
    // 2.
    Object[] bindings = ViewDataBinding.mapBindings(null, contentView, 3, null, null);
    ((FrameLayout) bindings[0]).setTag(null);
    this.divider = (View) bindings[1];
    this.divider.setTag(null);
    this.label = (TextView) bindings[2];
    this.label.setTag(null);
    contentView.setTag(R.id.dataBinding, this);
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final UserMenuSectionHeadingViewModel viewModel = (UserMenuSectionHeadingViewModel) this.viewModel;
    String vmHeading = null;
    UserMenuTheme vmTheme = null;
    int theme3TogglePrimaryBackgroundColor0 = 0;
    int vmThemeHeadingTextColor = 0;
    boolean labelViewVaxFlag = false;
    boolean dividerViewVaxFlag = false;
    int vmThemeHeadingPaddingB2 = 0;
    int vmThemeHeadingPaddingTop5 = 0;
    int vmThemeHeadingPaddingC7 = 0;
    int vmThemeHeadingPaddingE10 = 0;
    Padding vmThemeHeadingPadding = null;

    // A missing view model or theme leaves the colors at 0, which is transparent, and the padding
    // at 0; a missing heading hides the label and shows the divider.
    if ((dirtyFlags & 0x3L) != 0) {
      if (viewModel != null) {
        vmTheme = viewModel.theme;
        vmHeading = viewModel.heading;
      }
      if (vmTheme != null) {
        theme3TogglePrimaryBackgroundColor0 = vmTheme.headingBackgroundColor;
        vmThemeHeadingPadding = vmTheme.headingPadding;
        vmThemeHeadingTextColor = vmTheme.headingTextColor;
      }

      // the label is shown for a heading, the divider when there is none
      labelViewVaxFlag = vmHeading != null;
      dividerViewVaxFlag = vmHeading == null;

      if (vmThemeHeadingPadding != null) {
        vmThemeHeadingPaddingB2 = vmThemeHeadingPadding.end;
        vmThemeHeadingPaddingTop5 = vmThemeHeadingPadding.top;
        vmThemeHeadingPaddingC7 = vmThemeHeadingPadding.bottom;
        vmThemeHeadingPaddingE10 = vmThemeHeadingPadding.start;
      }
    }

    if ((dirtyFlags & 0x3L) != 0) {
      this.divider.setBackground(new ColorDrawable(theme3TogglePrimaryBackgroundColor0));
      this.divider.setVisibility(CommonBindings.visibleOrGone(dividerViewVaxFlag));
      // The divider's minimum height reuses the heading padding's top value; for example, a top
      // padding of 8 px gives the divider at least 8 px of height.
      this.divider.setMinimumHeight(vmThemeHeadingPaddingTop5);
      // The heading goes to the label even when it is null, in which case the visibility set below
      // hides the label.
      TextViewBindingAdapter.setText(this.label, vmHeading);
      this.label.setTextColor(vmThemeHeadingTextColor);
      ViewBindingAdapter.setPaddingTop(this.label, vmThemeHeadingPaddingTop5);
      ViewBindingAdapter.setPaddingEnd(this.label, vmThemeHeadingPaddingB2);
      ViewBindingAdapter.setPaddingBottom(this.label, vmThemeHeadingPaddingC7);
      ViewBindingAdapter.setPaddingStart(this.label, vmThemeHeadingPaddingE10);
      this.label.setBackground(new ColorDrawable(theme3TogglePrimaryBackgroundColor0));
      this.label.setVisibility(CommonBindings.visibleOrGone(labelViewVaxFlag));
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    // variableId is not checked, and an object of another type fails the cast.
    this.viewModel = (UserMenuSectionHeadingViewModel) variable;
    synchronized (this) {
      // This is the same lock that executeBindings() uses to read and clear the flags.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    requestRebind();
    return true;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
   */
  @Override
  public final void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
