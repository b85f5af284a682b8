/*
 * Base binding that keeps a plain ViewModel field and hands the root view and observed-field count
 * to ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

public abstract class BaseContainerBinding extends ViewDataBinding {
   public ViewModel viewModel;

   public BaseContainerBinding(View view, int fieldCount) {
      super(null, view, fieldCount);
   }
}
