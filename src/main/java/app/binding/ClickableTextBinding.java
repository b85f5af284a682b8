/*
 * Binds one caption view to a close-menu view model: the title becomes the caption's content
 * description, and a tap on the caption calls the view model's onClick. The dirty flags work as in
 * the other bindings: setVariable sets bit 0x1, the constructor and invalidateAll set 0x2, and
 * executeBindings consumes and clears them under the lock.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.callback.OnClickListener;
import edu.sfsu.m.R;
import usermenu.CloseUserMenuViewModel;

public final class ClickableTextBinding extends ModelBinding implements OnClickListener.Listener {
  public long dirtyFlags = -1;

  public final TextView caption;
  public final OnClickListener clickHandler;

  public ClickableTextBinding(View contentView) {
    // The 0 is the local field count passed to data binding.
    super(contentView, 0);
    // The layout has one bound view, read from index 0.
    Object[] bindings = ViewDataBinding.mapBindings(null, contentView, 1, null, null);
    this.caption = (TextView) bindings[0];
    this.caption.setTag(null);
    contentView.setTag(R.id.dataBinding, this);
    this.clickHandler = new OnClickListener(this, 1);
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final void onClick(int callbackArg0) {
    final CloseUserMenuViewModel viewModel = (CloseUserMenuViewModel) this.viewModel;
    if (viewModel != null) {
      viewModel.onClick.invoke();
    }
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final CloseUserMenuViewModel viewModel = (CloseUserMenuViewModel) this.viewModel;
    // Stays null when there is no view model, so the description is then set to null.
    String vmTitle = null;

    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      vmTitle = viewModel.title;
    }
    // Content descriptions need API level 4, and this pass sets no text on the caption, only this
    // description.
    if ((dirtyFlags & 0x3L) != 0 && ViewDataBinding.getBuildSdkInt() >= 4) {
      caption.setContentDescription(vmTitle);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      // The listener is attached only on a full invalidation, not when just the view model
      // changes.
      caption.setOnClickListener(this.clickHandler);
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
    // Any variableId replaces the view model, and an object of another type fails the cast.
    this.viewModel = (CloseUserMenuViewModel) variable;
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
