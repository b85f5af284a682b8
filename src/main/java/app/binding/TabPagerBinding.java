/*
 * Binds a default menu view model to a layout with a tab strip and a view pager. The constructor
 * maps three views, passes the tab layout to the toolbar base, and marks the binding dirty with
 * bit 0x2. setVariable stores the view model and adds bit 0x1, and executeBindings takes and
 * clears the flags under the lock, returning early when neither bit is set.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.menu.DefaultMenuViewModel;
import com.google.android.material.tabs.TabLayout;
import edu.sfsu.m.R;

public final class TabPagerBinding extends ToolbarBindingBase {
  public long dirtyFlags = -1;

  public final ViewPager2 pager;

  public TabPagerBinding(View contentView) {
    this(contentView, ViewDataBinding.mapBindings(null, contentView, 3, null, null));
  }

  private TabPagerBinding(View contentView, Object[] bindings) {
    // Index 1 is the tab layout handed to the base class, and 0 is the local field count.
    super(contentView, 0, (TabLayout) bindings[1]);
    ((LinearLayout) bindings[0]).setTag(null);
    // Index 2 is the pager, and index 0 is the root linear layout.
    this.pager = (ViewPager2) bindings[2];
    this.pager.setTag(null);
    ((TabLayout) this.tabLayout).setTag(null);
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
    // A pass with neither bit 0x1 nor bit 0x2 set leaves the views as they are.
    if ((dirtyFlags & 0x3L) == 0) {
      return;
    }
    // the pager is bound with no view models, which fails its non-null parameter check
    throw null;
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
    this.viewModel = (DefaultMenuViewModel) variable;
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
    synchronized (this) {
      this.dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
