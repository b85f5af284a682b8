package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.k0_2;

import app.content.ConnectivityRefreshLambda;
import app.content.ConnectivitySnackbarViewModel;
import app.handlers.ClickHandler;
import app.ui.text.TextBinder;
import app.utils.Intrinsics;

import edu.sfsu.m.R;

public final class SnackbarBinding extends BaseSnackbarBinding implements ClickHandler.ClickCallback {
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long dirtyFlags;
   public final ClickHandler clickHandler;

   static {
      sViewsWithIds.put(R.id.snackbar_action, 3);
   }

   public SnackbarBinding(View view) {
      this(view, ViewDataBinding.r(null, view, 4, sViewsWithIds));
   }

   private SnackbarBinding(View view, Object[] bindings) {
      super(view, (LinearLayout)bindings[0], (ImageView)bindings[1], (TextView)bindings[2]);
      this.dirtyFlags = -1L;
      ImageView actionView = (ImageView)bindings[3];
      this.rootLayout.setTag(null);
      this.iconView.setTag(null);
      this.messageView.setTag(null);
      view.setTag(R.id.dataBinding, this);
      this.clickHandler = new ClickHandler(this, 1);
      synchronized(this) {
         this.dirtyFlags = 4L;
      }

      this.u();
   }

   @Override
   public final void onSnackbarAction(int sourceId) {
      ConnectivitySnackbarViewModel viewModel = this.viewModel;
      boolean hasViewModel;
      if (viewModel != null) {
         hasViewModel = true;
      } else {
         hasViewModel = false;
      }

      if (hasViewModel && Intrinsics.areEqual(viewModel.message.d(), Boolean.TRUE)) {
         androidx.activity.l_2.R(viewModel.scope, null, 0, new ConnectivityRefreshLambda(viewModel, null), 3);
      }

   }

   @Override
   public final void l() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      ConnectivitySnackbarViewModel viewModel = this.viewModel;
      long changed = flags & 7L;
      boolean connected = false;
      String offlineMessage = null;
      if (changed != 0L) {
         offlineMessage = (flags & 6L) != 0L && viewModel != null ? viewModel.offlineMessage : null;
         LiveData connectedData;
         if (viewModel != null) {
            connectedData = viewModel.connectedLiveData;
         } else {
            connectedData = null;
         }

         this.y(0, connectedData);
         connected = ViewDataBinding.v(connectedData != null ? (Boolean)connectedData.d() : null);
      }

      if ((flags & 4L) != 0L) {
         this.rootLayout.setOnClickListener(this.clickHandler);
      }

      if (changed != 0L) {
         this.iconView.setVisibility(androidx.activity.l_2.m(connected));
      }

      if ((flags & 6L) != 0L) {
         TextBinder.setText(this.messageView, offlineMessage);
      }

   }

   @Override
   public final boolean o() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
         return false;
      }
   }

   @Override
   public final boolean s(int fieldIndex, Object observable, int changeId) {
      boolean handled = false;
      if (fieldIndex != 0) {
         return false;
      }

      k0_2 data = (k0_2)observable;
      if (changeId == 0) {
         synchronized(this) {
            this.dirtyFlags |= 1L;
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public final boolean x(Object value) {
      this.viewModel = (ConnectivitySnackbarViewModel)value;
      synchronized(this) {
         this.dirtyFlags |= 2L;
      }

      this.j(7);
      this.u();
      return true;
   }
}
