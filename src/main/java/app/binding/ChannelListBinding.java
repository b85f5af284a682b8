/*
 * Binds a ChannelListViewModel's channels LiveData to a RecyclerView. The list source is
 * registered in slot 0. onFieldChange() sets bit 0x1 when the list changes, setVariable() sets 0x2
 * for a new model, and the constructor and invalidateAll() set 0x4. executeBindings() treats all
 * three bits alike: it re-reads the list and hands it to RecyclerBindings.setItems.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ChannelListViewModel;
import app.ui.bindings.RecyclerBindings;

import edu.sfsu.m.R;

import java.util.List;

public final class ChannelListBinding extends app.binding.BaseContainerBinding
{
    public ChannelListBinding(View view)
    {
        super(view, 1);
        // Four views are mapped. The two text views at indexes 2 and 3 are located through
        // sViewsWithIds and are kept only as locals.
        final Object[] r = ViewDataBinding.mapBindings(null, view, 4, null, sViewsWithIds);
        TextView textView = (TextView)r[2];
        TextView textView1 = (TextView)r[3];
        ((ConstraintLayout) r[0]).setTag(null);
        recyclerView = (RecyclerView)r[1];
        recyclerView.setTag((Object)null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Bit 4 falls inside the mask 7 used by executeBindings(), so the first pass binds the list.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Maps view ids to binding indexes for views that have an id but no binding expression, so
     * mapBindings() places them at indexes 2 and 3.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    public long mDirtyFlags = -1L;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        ChannelListBinding.sViewsWithIds.put(R.id.message_type_selector, 2);
        ChannelListBinding.sViewsWithIds.put(R.id.opt_in_channels_button, 3);
    }

    @Override
    public final void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ChannelListViewModel viewModel = (ChannelListViewModel) this.viewModel;
        // Mask 7 covers all three bits, so any pending bit rebinds the list. For example, a new
        // model (0x2) re-registers slot 0 on its channels LiveData and pushes that list's current
        // value.
        final long changed = mDirtyFlags & 7L;

        List channels = null;
        if (changed != 0L) {
            LiveData channels2;
            if (viewModel != null) {
                channels2 = viewModel.channels;
            } else {
                channels2 = null;
            }
            updateLiveDataRegistration(0, channels2);
            if (channels2 != null) {
                // With no model or no LiveData, channels stays null and setItems receives null.
                channels = (List) channels2.getValue();
            }
        }

        if (changed != 0L) {
            RecyclerBindings.setItems(recyclerView, channels);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2) {
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                boolean b = false;
                final LiveData liveData = (LiveData) o;
                // Only field id 0 marks the list dirty. Any other id returns false and schedules
                // nothing.
                if (n2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1L;
                        b = true;
                    }
                }
                return b;
            }
        }
    }

    @Override
    public final boolean setVariable(int variableId, final Object o) {
        // The cast fails for any object that is not a ChannelListViewModel. A null model passes
        // null to setItems on the next pass.
        viewModel = (ChannelListViewModel) o;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }
}
