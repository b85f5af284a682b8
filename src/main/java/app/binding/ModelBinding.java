/*
 * Abstract base that holds a menu view model for its subclasses and passes the root view and local
 * field count to data binding with no component.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

public abstract class ModelBinding extends ViewDataBinding {

  public BaseMenuViewModel viewModel;

  public ModelBinding(View root, int localFieldCount) {
    super(null, root, localFieldCount);
  }

}
