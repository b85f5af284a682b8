/*
 * Base for the connectivity snackbar binding: it holds the root layout, icon and message views and
 * keeps the view model that SnackbarBinding reads.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.content.ConnectivitySnackbarViewModel;

public abstract class BaseSnackbarBinding extends ViewDataBinding {
   public ConnectivitySnackbarViewModel viewModel;
   public final LinearLayout rootLayout;
   public final ImageView iconView;
   public final TextView messageView;

   public BaseSnackbarBinding(View view, LinearLayout rootLayout, ImageView iconView, TextView messageView) {
      // One observed-field slot is reserved, the slot SnackbarBinding fills with the connected
      // LiveData.
      super(null, view, 1);
      this.rootLayout = rootLayout;
      this.iconView = iconView;
      this.messageView = messageView;
   }
}
