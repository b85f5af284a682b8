/*
 * Binds a ContentViewModel to a single FrameLayout: when the view model is set or its items
 * LiveData changes, the current menu value is passed to LazyFactory.bindContent for that frame.
 * setVariable, onFieldChange and invalidateAll record change bits in dirtyFlags under this
 * object's lock and schedule a pass; executeBindings takes and clears the bits and then re-reads
 * the LiveData. Bit 1 is the items LiveData, bit 2 a new view model and bit 4 a full rebind.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.content.viewmodel.ContentViewModel;
import app.menu.BaseMenuViewModel;
import views.LazyFactory;

import edu.sfsu.m.R;

public final class FrameBinding2 extends ViewModelBindingBase {
   /**
    * Pending change bits. The value is -1 until the constructor sets 4, and each executeBindings
    * resets it to 0.
    */
   public long dirtyFlags;
   public final FrameLayout frameLayout;

   public FrameBinding2(View view) {
      this(view, ViewDataBinding.mapBindings(null, view, 1, null, null));
   }

   private FrameBinding2(View view, Object[] bindings) {
      super(null, view, 1);
      this.dirtyFlags = -1L;
      this.frameLayout = (FrameLayout)bindings[0];
      this.frameLayout.setTag(null);
      view.setTag(R.id.dataBinding, this);
      synchronized(this) {
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public final void executeBindings() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      ContentViewModel viewModel = (ContentViewModel)this.viewModel;
      long changed = flags & 7L;
      BaseMenuViewModel menu = null;
      if (changed != 0L) {
         LiveData items;
         if (viewModel != null) {
            items = viewModel.items;
         } else {
            items = null;
         }

         // Registering on every pass moves the observer to the current view model's items, so a
         // replaced view model stops driving this frame. A null LiveData drops the old observer.
         this.updateLiveDataRegistration(0, items);
         if (items != null) {
            menu = (BaseMenuViewModel)items.getValue();
         }
      }

      if (changed != 0L) {
         // With no view model, or with no value in the LiveData, a null menu is passed.
         LazyFactory.bindContent(this.frameLayout, menu);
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

      MutableLiveData data = (MutableLiveData)observable;
      // Only change id 0 marks the frame dirty. Any other id returns false.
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
      this.viewModel = (ContentViewModel)value;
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
