/*
 * Fills four TextViews from a CommunicateMessageViewModel. The view model's ageText LiveData goes
 * to titleView, and its body, messageId and title fields go to subtitleView, valueView and
 * footerView. setVariable stores the state holder and onFieldChange reports LiveData changes; each
 * records a bit in dirtyFlags before executeBindings applies them. Bit 1 is ageText, bit 2 a new
 * state holder and bit 4 a full rebind.
 */
package app.binding;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.ui.text.TextBinder;
import app.viewmodel.CommunicateMessageViewModel;

import edu.sfsu.m.R;

public final class ItemTextBinding extends FourTextBinding {
   public long dirtyFlags;

   public ItemTextBinding(View view) {
      this(view, ViewDataBinding.mapBindings(null, view, 5, null, null));
   }

   private ItemTextBinding(View view, Object[] bindings) {
      // The mapped views are passed to the superclass in slot order 2, 4, 1, 3. Slot 0 is the
      // ConstraintLayout root, which is only untagged below.
      super(view, (TextView)bindings[2], (TextView)bindings[4], (TextView)bindings[1], (TextView)bindings[3]);
      this.dirtyFlags = -1L;
      this.titleView.setTag(null);
      this.subtitleView.setTag(null);
      ((ConstraintLayout)bindings[0]).setTag(null);
      this.valueView.setTag(null);
      this.footerView.setTag(null);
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

      CommunicateMessageViewModel stateHolder = this.stateHolder;
      long changed = flags & 7L;
      String ageText = null;
      String messageId;
      String title;
      Spanned body;
      if (changed != 0L) {
         // The plain fields are read only when the holder was replaced or everything is invalid
         // (mask 6). They are not observed, so an ageText change alone leaves them untouched.
         if ((flags & 6L) != 0L && stateHolder != null) {
            messageId = stateHolder.messageId;
            title = stateHolder.title;
            body = stateHolder.body;
         } else {
            messageId = null;
            title = null;
            body = null;
         }

         LiveData ageData;
         if (stateHolder != null) {
            ageData = stateHolder.ageText;
         } else {
            ageData = null;
         }

         // Registration follows the current holder, and a null LiveData drops the old observer.
         // Without a holder or value, titleView receives null.
         this.updateLiveDataRegistration(0, ageData);
         if (ageData != null) {
            ageText = (String)ageData.getValue();
         }
      } else {
         messageId = null;
         title = null;
         body = null;
      }

      if (changed != 0L) {
         TextBinder.setText(this.titleView, ageText);
      }

      // Example: an ageText update sets flags to 1. Then 1 & 7 refreshes titleView, while 1 & 6 is
      // 0, so the other three views keep their text.
      if ((flags & 6L) != 0L) {
         TextBinder.setText(this.subtitleView, body);
         TextBinder.setText(this.valueView, messageId);
         TextBinder.setText(this.footerView, title);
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

      LiveData data = (LiveData)observable;
      // Only change id 0 marks ageText dirty. Other ids return false without scheduling anything.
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
      this.stateHolder = (CommunicateMessageViewModel)value;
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
      synchronized (this) {
         this.dirtyFlags = 4L;
      }
      requestRebind();
   }
}
