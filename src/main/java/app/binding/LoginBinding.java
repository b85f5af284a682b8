/*
 * Binds the login layout, a RelativeLayout root holding a WebView and a BottomBarLoader, but
 * pushes no data into those views. setVariable only stores the LoginViewModel, executeBindings
 * only clears dirtyFlags, and onFieldChange reports that no field is observed, so no view is
 * changed here.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import app.login.LoginViewModel;

import edu.sfsu.m.R;

import welbemex.tordelor.views.BottomBarLoader;

public final class LoginBinding extends BaseContainerBinding {
   /**
    * Maps the two view ids to slots 1 and 2 of the three-slot array that mapBindings fills. Slot 0
    * is the root.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long dirtyFlags;

   static {
      sViewsWithIds.put(R.id.login_wview, 1);
      sViewsWithIds.put(R.id.login_bottomBarLoader, 2);
   }

   public LoginBinding(View view) {
      this(view, ViewDataBinding.mapBindings(null, view, 3, null, sViewsWithIds));
   }

   private LoginBinding(View view, Object[] bindings) {
      super(view, 0);
      this.dirtyFlags = -1L;
      BottomBarLoader loader = (BottomBarLoader)bindings[2];
      WebView loginView = (WebView)bindings[1];
      ((RelativeLayout)bindings[0]).setTag(null);
      view.setTag(R.id.dataBinding, this);
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      this.requestRebind();
   }

   @Override
   public final void executeBindings() {
      synchronized(this) {
         this.dirtyFlags = 0L;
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

   /**
    * variableId is ignored, and nothing is marked dirty or rebound. Any non-null value that is not
    * a LoginViewModel throws ClassCastException.
    */
   @Override
   public final boolean setVariable(int variableId, Object value) {
      this.viewModel = (LoginViewModel)value;
      return true;
   }

   @Override
   public final boolean onFieldChange(int fieldIndex, Object observable, int changeId) {
      return false;
   }

   /**
    * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
    */
   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.dirtyFlags = 2L;
      }
      requestRebind();
   }
}
