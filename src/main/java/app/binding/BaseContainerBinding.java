package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.b1_2;

public abstract class BaseContainerBinding extends ViewDataBinding {
   public b1_2 viewModel;

   public BaseContainerBinding(View view, int fieldCount) {
      super(null, view, fieldCount);
   }
}
