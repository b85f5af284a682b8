/*
 * Binds the main activity layout. The constructor maps the inflated views into an array by index,
 * keeps the frames and drawer, and schedules a first bindings pass. Dirty bits 1, 2, 4 and 8 come
 * from the four LiveData slots, bit 16 from setVariable, and bit 32 from the constructor or
 * invalidateAll. executeBindings takes and clears the bits, then refreshes the drawer listener,
 * open state and lock mode and the side and bottom frames according to which masks they hit. After
 * construction, every dirty-flag update synchronizes on the binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;

import edu.sfsu.m.R;

import views.LazyFactory;

import app.plugin.model.MainNavigationViewModel;

import java.util.Objects;

import welbemex.tordelor.views.FullScreenLoader;

import app.ui.bindings.DrawerBindings;

import listeners.DrawerListenerHolder;

public final class MainActivityBinding extends ActivityBinding implements DrawerListenerHolder.DrawerCallbacks {

    /**
     * The side and bottom frames get their content through LazyFactory.bindContent during
     * executeBindings.
     */
    public final FrameLayout sideFrame;
    public final FrameLayout bottomFrame;
    public final DrawerListenerHolder drawerListener;

    /**
     * Starts at -1 from the initializer, but the constructor overwrites it with 32 before the
     * first pass.
     */
    public long dirtyFlags = -1L;

    public MainActivityBinding(View containingView) {
        // Maps nine views. Ids in viewIndexes fill slots 4 to 8, and the constructor reads slots 0
        // to 3 as a ConstraintLayout, the side frame, the drawer and the bottom frame.
        this(containingView, ViewDataBinding.mapBindings(null, containingView, 9, null, viewIndexes));
    }

    private MainActivityBinding(View containingView, Object[] bindingComponents) {
        super(containingView, 4,
                (FrameLayout) bindingComponents[6],
                (FrameLayout) bindingComponents[7],
                (DrawerLayout) bindingComponents[2]);
        View anchor = (View) bindingComponents[5];
        AppBarLayout appBarLayout = (AppBarLayout) bindingComponents[4];
        FullScreenLoader loadingIndicator = (FullScreenLoader) bindingComponents[8];
        // Tags are cleared on the bound views after mapping, and the root then stores this binding
        // under R.id.dataBinding so it can be found from its view.
        this.drawerLayout.setTag(null);
        ((ConstraintLayout) bindingComponents[0]).setTag(null);
        this.sideFrame = (FrameLayout) bindingComponents[1];
        this.sideFrame.setTag(null);
        this.bottomFrame = (FrameLayout) bindingComponents[3];
        this.bottomFrame.setTag(null);
        containingView.setTag(R.id.dataBinding, this);

        // Must exist before requestRebind() below, because the bit-32 pass in executeBindings()
        // hands it to setDrawerOpenListener.
        this.drawerListener = new DrawerListenerHolder(this);
        synchronized (this) {
            // Bit 32 appears in every mask in executeBindings(), so the first pass applies every
            // binding once.
            dirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final void onDrawerOpenChanged(boolean changeState) {
        MainNavigationViewModel vm = (MainNavigationViewModel) viewModel;
        if (vm != null) {
            Objects.requireNonNull(vm);
        }
    }

    @Override
    public final void executeBindings() {
        long dataDirtyFlags;
        synchronized (this) {
            dataDirtyFlags = dirtyFlags;
            dirtyFlags = 0L;
        }

        boolean drawerOpen = false;
        boolean drawerEnabled = false;

        // The masks are sums of bits: 63 is all six, 49 is 1+16+32, 62 is 2+4+8+16+32, 58 is
        // 2+8+16+32, 60 is 4+8+16+32 and 56 is 8+16+32.
        if ((dataDirtyFlags & 63L) != 0L) {

            if ((dataDirtyFlags & 49L) != 0L) {
                // Each slot is registered with null, so no LiveData is observed and the unboxed
                // values below come from null.
                updateLiveDataRegistration(0, null);
            }
            if ((dataDirtyFlags & 62L) != 0L) {
                updateLiveDataRegistration(3, null);
                if ((dataDirtyFlags & 58L) != 0L) {
                    updateLiveDataRegistration(1, null);
                    // safeUnbox of a null Boolean gives false. For example, after the constructor
                    // sets 32, drawerOpen and drawerEnabled are both false, so the drawer is set
                    // closed and locked closed.
                    drawerOpen = ViewDataBinding.safeUnbox((Boolean) null);
                }
                if ((dataDirtyFlags & 60L) != 0L) {
                    updateLiveDataRegistration(2, null);
                    drawerEnabled = ViewDataBinding.safeUnbox((Boolean) null);
                }
            }
        }

        // listeners
        if ((dataDirtyFlags & 32L) != 0L) {
            // Applied only on bit 32, so the listener is attached once per constructor or
            // invalidateAll call and not again when setVariable sets bit 16.
            DrawerBindings.setDrawerOpenListener(drawerLayout, drawerListener);
        }
        if ((dataDirtyFlags & 58L) != 0L) {
            DrawerBindings.setDrawerOpen(drawerLayout, drawerOpen);
        }
        if ((dataDirtyFlags & 60L) != 0L) {
            DrawerLayout v = drawerLayout;
            // An enabled drawer is unlocked; otherwise it is locked closed.
            v.setDrawerLockMode(drawerEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // set view model
        if ((dataDirtyFlags & 49L) != 0L) {
            LazyFactory.bindContent(sideFrame, null);
        }
        if ((dataDirtyFlags & 56L) != 0L) {
            LazyFactory.bindContent(bottomFrame, null);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean dontBreak = true;
        switch (localFieldId) {
            case 0: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
            case 1: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
            case 2: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
            case 3: {
                dontBreak = onFieldChange_HasListener(localFieldId, object, fieldId);
                return dontBreak;
            }
        }
        return false;
    }

    /**
     * Each slot sets its own bit only when fieldId is 0. For example, a change in slot 2 sets bit
     * 4, which hits masks 60, 62 and 63 but not 58, 56 or 49, so only the lock mode is reapplied.
     */
    private boolean onFieldChange_HasListener(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            {
                boolean changed = false;
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 1L;
                        changed = true;
                    }
                }
                return changed;
            }
        } else if (localFieldId == 1) {
            {
                boolean changed = false;
                MutableLiveData liveData = (MutableLiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                        changed = true;
                    }
                }
                return changed;
            }
        } else if (localFieldId == 2) {
            {
                boolean changed = false;
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 4L;
                        changed = true;
                    }
                }
                return changed;
            }
        } else if (localFieldId == 3) {
            {
                boolean changed = false;
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 8L;
                        changed = true;
                    }
                }
                return changed;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // Bit 16 is in every mask in executeBindings(), so a new view model refreshes all
        // bindings.
        viewModel = (MainNavigationViewModel) object;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps layout ids to the slots that mapBindings fills; the constructor casts slots 4 to 8 from
     * these entries.
     */
    public static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        viewIndexes.put(R.id.app_bar_layout, 4);
        viewIndexes.put(R.id.anchor, 5);
        viewIndexes.put(R.id.content_frame, 6);
        viewIndexes.put(R.id.customViewContainer, 7);
        viewIndexes.put(R.id.module_loading_indicator, 8);
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 32L;
        }
        requestRebind();
    }
}
