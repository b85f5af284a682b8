package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.k0_2;

import app.content.viewmodel.ContentViewModel;
import app.menu.BaseMenuViewModel;
import app.ui.ViewBindings;

import edu.sfsu.m.R;

public final class FrameBinding2 extends ViewModelBindingBase {
   public long dirtyFlags;
   public final FrameLayout frameLayout;

   public FrameBinding2(View view) {
      this(view, ViewDataBinding.r(null, view, 1, null));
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

      this.u();
   }

   @Override
   public final void l() {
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

         this.y(0, items);
         if (items != null) {
            menu = (BaseMenuViewModel)items.d();
         }
      }

      if (changed != 0L) {
         ViewBindings.bindMenu(this.frameLayout, menu);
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
      this.viewModel = (ContentViewModel)value;
      synchronized(this) {
         this.dirtyFlags |= 2L;
      }

      this.j(7);
      this.u();
      return true;
   }
}
