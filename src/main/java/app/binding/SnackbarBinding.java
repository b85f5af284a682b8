/*
 * Drives a connectivity snackbar from a ConnectivitySnackbarViewModel. The icon is visible only
 * while connectedLiveData holds true, the message view shows offlineMessage, and a tap on the root
 * layout may start a refresh coroutine. onFieldChange, setVariable and invalidateAll record
 * changes as bits in dirtyFlags: 1 for connectedLiveData, 2 for a new view model and 4 for a full
 * rebind. executeBindings applies only the views each set bit affects. Clicks reach onClick
 * through clickHandler, which is built with this binding as its listener.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.content.ConnectivityRefreshLambda;
import app.content.ConnectivitySnackbarViewModel;
import app.binding.callback.OnClickListener;
import app.ui.bindings.CommonBindings;

import edu.sfsu.m.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SnackbarBinding extends BaseSnackbarBinding implements OnClickListener.Listener {
   /**
    * Puts the snackbar_action view in slot 3 of the four slots that mapBindings fills. Slots 0 to
    * 2 are the root, icon and message passed to the superclass.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long dirtyFlags;
   public final OnClickListener clickHandler;

   static {
      sViewsWithIds.put(R.id.snackbar_action, 3);
   }

   public SnackbarBinding(View view) {
      this(view, ViewDataBinding.mapBindings(null, view, 4, null, sViewsWithIds));
   }

   private SnackbarBinding(View view, Object[] bindings) {
      super(view, (LinearLayout)bindings[0], (ImageView)bindings[1], (TextView)bindings[2]);
      this.dirtyFlags = -1L;
      ImageView actionView = (ImageView)bindings[3];
      this.rootLayout.setTag(null);
      this.iconView.setTag(null);
      this.messageView.setTag(null);
      view.setTag(R.id.dataBinding, this);
      // Created with source id 1 and this binding as listener. It has to exist before
      // requestRebind, because the first pass attaches it to the root layout.
      this.clickHandler = new OnClickListener(this, 1);
      synchronized(this) {
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public final void onClick(int sourceId) {
      // sourceId is not checked. A refresh starts only when a view model exists and its message
      // LiveData holds exactly Boolean.TRUE; a null or false value does nothing.
      ConnectivitySnackbarViewModel viewModel = this.viewModel;
      boolean hasViewModel;
      if (viewModel != null) {
         hasViewModel = true;
      } else {
         hasViewModel = false;
      }

      if (hasViewModel && Intrinsics.areEqual(viewModel.message.getValue(), Boolean.TRUE)) {
         // The coroutine is launched in the view model's own scope with default start, and the
         // returned job is not kept here.
         BuildersKt.launch(viewModel.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectivityRefreshLambda(viewModel, null));
      }

   }

   @Override
   public final void executeBindings() {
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

         this.updateLiveDataRegistration(0, connectedData);
         // safeUnbox turns a missing LiveData or a null value into false, which hides the icon.
         connected = ViewDataBinding.safeUnbox(connectedData != null ? (Boolean)connectedData.getValue() : null);
      }

      // Only the constructor and invalidateAll set bit 4, so the listener is attached on those
      // passes and not when the view model changes.
      if ((flags & 4L) != 0L) {
         this.rootLayout.setOnClickListener(this.clickHandler);
      }

      if (changed != 0L) {
         this.iconView.setVisibility(CommonBindings.visibleOrGone(connected));
      }

      // Example: a new view model sets flags to 2. Then 2 & 6 updates the message text and 2 & 7
      // the icon, while 2 & 4 is 0, so the listener is not attached again.
      if ((flags & 6L) != 0L) {
         TextViewBindingAdapter.setText(this.messageView, offlineMessage);
      }

   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
         return false;
      }
   }

   @Override
   public final boolean onFieldChange(int fieldIndex, Object observable, int changeId) {
      boolean handled = false;
      if (fieldIndex != 0) {
         return false;
      }

      // Only change id 0 marks the icon for update. Any other id returns false.
      MutableLiveData data = (MutableLiveData)observable;
      if (changeId == 0) {
         synchronized(this) {
            this.dirtyFlags |= 1L;
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public final boolean setVariable(int variableId, Object value) {
      this.viewModel = (ConnectivitySnackbarViewModel)value;
      synchronized(this) {
         this.dirtyFlags |= 2L;
      }

      this.notifyPropertyChanged(7);
      this.requestRebind();
      return true;
   }

   /**
    * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
    */
   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }
}
