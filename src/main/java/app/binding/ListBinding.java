/*
 * Binds a user menu view model to a RecyclerView. It applies the theme's popup padding and
 * background, hands the item list to RecyclerBindings.setItems, and uses the title as the list's
 * content description. setVariable adds bit 0x1 and construction and invalidateAll set 0x2;
 * executeBindings clears the bits and applies every property when either bit is present.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.RecyclerBindings;
import edu.sfsu.m.R;
import java.util.ArrayList;
import java.util.List;
import theme.Padding;
import theme.UserMenuTheme;
import usermenu.UserMenuViewModel;

public final class ListBinding extends ViewModelBindingBase {
  public long dirtyFlags = -1;
  public final RecyclerView list;

  public ListBinding(View contentView) {
    // Passes no component and no local fields to data binding.
    super(null, contentView, 0);
    // One bound view, the RecyclerView at index 0.
    Object[] bindings = ViewDataBinding.mapBindings(null, contentView, 1, null, null);
    this.list = (RecyclerView) bindings[0];
    this.list.setTag(null);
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
    final UserMenuViewModel viewModel = (UserMenuViewModel) this.viewModel;
    String vmTitle = null;
    UserMenuTheme vmTheme = null;
    List vmItems = null;
    Drawable vmThemePopupMenuBackground = null;
    int vmThemePopupMenuPaddingB2 = 0;
    int vmThemePopupMenuPaddingTop5 = 0;
    int vmThemePopupMenuPaddingC7 = 0;
    int vmThemePopupMenuPaddingE10 = 0;
    Padding vmThemePopupMenuPadding = null;

    // Each missing level has its own default: no view model leaves the theme, items and title
    // null, no theme leaves the background and padding null, and no padding leaves all four sides
    // at 0.
    if ((dirtyFlags & 0x3L) != 0) {
      if (viewModel != null) {
        vmTheme = viewModel.theme;
        vmItems = viewModel.items;
        vmTitle = viewModel.title;
      }
      if (vmTheme != null) {
        vmThemePopupMenuBackground = vmTheme.popupMenuBackground;
        vmThemePopupMenuPadding = vmTheme.popupMenuPadding;
      }
      if (vmThemePopupMenuPadding != null) {
        vmThemePopupMenuPaddingC7 = vmThemePopupMenuPadding.bottom;
        vmThemePopupMenuPaddingTop5 = vmThemePopupMenuPadding.top;
        vmThemePopupMenuPaddingB2 = vmThemePopupMenuPadding.end;
        vmThemePopupMenuPaddingE10 = vmThemePopupMenuPadding.start;
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      ViewBindingAdapter.setPaddingTop(list, vmThemePopupMenuPaddingTop5);
      ViewBindingAdapter.setPaddingEnd(list, vmThemePopupMenuPaddingB2);
      ViewBindingAdapter.setPaddingBottom(list, vmThemePopupMenuPaddingC7);
      ViewBindingAdapter.setPaddingStart(list, vmThemePopupMenuPaddingE10);
      // A null drawable here removes the list's background.
      list.setBackground(vmThemePopupMenuBackground);
      // The item list is passed on unchanged, including when it is null.
      RecyclerBindings.setItems(list, vmItems);
      // setContentDescription exists from API level 4 onward.
      if (ViewDataBinding.getBuildSdkInt() >= 4) {
        list.setContentDescription(vmTitle);
      }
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
    this.viewModel = (UserMenuViewModel) variable;
    synchronized (this) {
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
    // Overwriting with 0x2 still causes a full pass, since any bit within 0x3 makes
    // executeBindings apply every property.
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
