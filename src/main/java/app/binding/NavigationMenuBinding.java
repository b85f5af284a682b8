/*
 * Binds a NavigationMenuViewModel to a menu panel made of a root ConstraintLayout, a RecyclerView
 * and a BusyBox. Two LiveData sources are observed: the theme in slot 0 and the item list in slot
 * 1. Their changes set dirty bits 1 and 2, a new view model sets 4, and construction or
 * invalidateAll sets 8. executeBindings paints the root background from the theme or a default
 * color, gives the list to the RecyclerView, and shows the busy box while the list is empty or
 * absent.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.content.viewmodel.NavigationMenuViewModel;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.RecyclerBindings;
import edu.sfsu.m.R;
import theme.NavigationMenuTheme;

import java.util.List;

import welbemex.tordelor.views.BusyBox;

public final class NavigationMenuBinding extends ViewModelBindingBase {
    /**
     * Bits: 1 theme, 2 items, 4 new view model, 8 full rebind. Bits 16 and 32 are only added to
     * the local copy during a pass, marking a theme that is present or missing.
     */
    public long dirtyFlags;
    public final ConstraintLayout rootLayout;
    public final BusyBox busyBox;
    public final RecyclerView recyclerView;

    public NavigationMenuBinding(View view) {
        // Two observer slots, used by the theme and items registrations.
        super(null, view, 2);
        this.dirtyFlags = -1L;
        Object[] bindings = ViewDataBinding.mapBindings(null, view, 3, null, null);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootLayout = constraintLayout;
        constraintLayout.setTag(null);
        RecyclerView recyclerView = (RecyclerView) bindings[1];
        this.recyclerView = recyclerView;
        recyclerView.setTag(null);
        BusyBox busyBox = (BusyBox) bindings[2];
        this.busyBox = busyBox;
        busyBox.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long flags;
        boolean showBusy;
        List list;
        boolean themeMissing;
        NavigationMenuTheme navigationMenuTheme;
        LiveData itemsData;
        int itemCount;
        LiveData themeData;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        NavigationMenuViewModel navigationMenuViewModel = (NavigationMenuViewModel) this.viewModel;
        if ((15 & flags) != 0) {
            // Mask 13 (bits 8, 4 or 1) covers everything that can change the theme; mask 14 below
            // does the same for the items.
            long themeFlags = flags & 13;
            if (themeFlags != 0) {
                if (navigationMenuViewModel != null) {
                    themeData = navigationMenuViewModel.theme;
                } else {
                    themeData = null;
                }
                updateLiveDataRegistration(0, themeData);
                if (themeData != null) {
                    navigationMenuTheme = (NavigationMenuTheme) themeData.getValue();
                } else {
                    navigationMenuTheme = null;
                }
                // A null view model, a null theme LiveData and a null theme value all count as
                // missing.
                if (navigationMenuTheme == null) {
                    themeMissing = true;
                } else {
                    themeMissing = false;
                }
                if (themeFlags != 0) {
                    if (themeMissing) {
                        flags |= 32;
                    } else {
                        flags |= 16;
                    }
                }
            } else {
                themeMissing = false;
                navigationMenuTheme = null;
            }
            if ((flags & 14) != 0) {
                if (navigationMenuViewModel != null) {
                    itemsData = navigationMenuViewModel.items;
                } else {
                    itemsData = null;
                }
                updateLiveDataRegistration(1, itemsData);
                if (itemsData != null) {
                    list = (List) itemsData.getValue();
                } else {
                    list = null;
                }
                if (list != null) {
                    itemCount = list.size();
                } else {
                    itemCount = 0;
                }
                // A null list and an empty one both set showBusy; with three items itemCount is 3
                // and showBusy is false.
                if (itemCount == 0) {
                    showBusy = true;
                } else {
                    showBusy = false;
                }
            } else {
                list = null;
                showBusy = false;
            }
        } else {
            showBusy = false;
            themeMissing = false;
            list = null;
            navigationMenuTheme = null;
        }
        // Starts at 0 and takes linkBackgroundColor only when bit 16 marked the theme present. A
        // missing theme replaces it with the defaultNavmenuBackgroundColor resource.
        int backgroundColor = 0;
        if ((flags & 16) != 0 && navigationMenuTheme != null) {
            backgroundColor = navigationMenuTheme.linkBackgroundColor;
        }
        // Applied only when a theme-related bit is set; an items-only change (bit 2) leaves the
        // background untouched.
        if ((flags & 13) != 0) {
            if (themeMissing) {
                backgroundColor = this.rootLayout.getContext().getColor(R.color.defaultNavmenuBackgroundColor);
            }
            this.rootLayout.setBackground(new ColorDrawable(backgroundColor));
        }
        if ((flags & 14) != 0) {
            // The list and the busy state are always updated together; a null list is passed to
            // setItems as is.
            RecyclerBindings.setItems(this.recyclerView, list);
            this.busyBox.setVisibility(CommonBindings.visibleOrGone(showBusy));
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 sets bit 1 and slot 1 sets bit 2; any other slot or a non-zero fieldId is ignored
        // and returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            MediatorLiveData itemsData = (MediatorLiveData) object;
            if (fieldId != 0) {
                return false;
            }
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        LiveData themeData = (LiveData) object;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Bit 4 makes the next pass re-read and re-register both the theme and the items from the
        // new view model.
        this.viewModel = (NavigationMenuViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 4;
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
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }
}
