/*
 * Binds a ScreenViewModel to a drawer screen: six LiveData sources on the view model are observed
 * through numbered slots, and each change sets one bit in dirtyFlags that the next executeBindings
 * pass turns into view updates. The toolbar, content, state and navigation menu values are each
 * handed to LazyFactory for their own frame. The menu's open and has-data flags set the
 * DrawerLayout's open state and lock mode. Drawer open and close events go the other way, through
 * the DrawerListenerHolder into the menu's menuOpen LiveData. Once that LiveData is registered in
 * slot 3, each write comes back here as bit 8.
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

import app.bottomnavigation.BottomNavigationViewModel;
import app.content.viewmodel.NavigationMenuViewModel;
import app.content.viewmodel.ScreenViewModel;
import app.menu.BaseMenuViewModel;
import app.ui.bindings.DrawerBindings;
import com.google.android.material.appbar.AppBarLayout;
import edu.sfsu.m.R;
import listeners.DrawerListenerHolder;
import app.navigation.NavigationViewModel;
import views.LazyFactory;

public final class DrawerBinding extends ActivityBinding implements DrawerListenerHolder.DrawerCallbacks {

    /**
     * Maps view ids to indexes 6, 7 and 8 of the nine-slot array filled by mapBindings, so those
     * views are looked up by id.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * Pending work as a bit set: 1 content, 2 toolbar, 4 state, 8 menuOpen, 16 hasMenuData and 32
     * navigationMenu (slot n sets 1 << n), 64 a new view model, and 128 a full rebind. Several
     * callers write it, so every read and write is synchronized.
     */
    public long dirtyFlags;
    public final FrameLayout stateContainer;
    public final FrameLayout navigationMenuContainer;
    /**
     * Created once in the constructor and installed on the drawer only during a full rebind; it
     * forwards open and close changes to onDrawerOpenChanged.
     */
    public final DrawerListenerHolder drawerListener;

    static {
        viewIdMap.put(R.id.app_bar_layout, 6);
        viewIdMap.put(R.id.anchor, 7);
        viewIdMap.put(R.id.screen_view_model_custom_view, 8);
    }

    public DrawerBinding(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 9, null, viewIdMap));
    }

    private DrawerBinding(View view, Object[] bindings) {
        // The 6 is the number of LiveData observer slots this binding uses, matching registrations
        // 0 to 5 in executeBindings.
        super(view, 6, (FrameLayout) bindings[3], (FrameLayout) bindings[4], (DrawerLayout) bindings[2]);
        View anchor = (View) bindings[7];
        AppBarLayout appBarLayout = (AppBarLayout) bindings[6];
        FrameLayout screenViewModelCustomView = (FrameLayout) bindings[8];
        this.dirtyFlags = -1L;
        this.contentFrame.setTag(null);
        this.customViewContainer.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        FrameLayout stateFrame = (FrameLayout) bindings[1];
        this.stateContainer = stateFrame;
        stateFrame.setTag(null);
        FrameLayout menuFrame = (FrameLayout) bindings[5];
        this.navigationMenuContainer = menuFrame;
        menuFrame.setTag(null);
        this.drawerLayout.setTag(null);
        // Stores this binding on its root view under the dataBinding id so it can be retrieved
        // from the view later.
        view.setTag(R.id.dataBinding, this);
        // Must exist before the first pass is requested below, because bit 128 makes
        // executeBindings install this holder on the drawer.
        this.drawerListener = new DrawerListenerHolder(this);
        synchronized (this) {
            // 128 alone triggers every update, because each mask tested in executeBindings
            // includes that bit.
            this.dirtyFlags = 128L;
        }
        requestRebind();
    }

    /**
     * Pushes a user-driven open or close into the current menu's menuOpen LiveData. If there is no
     * view model, no navigationMenu LiveData or no menu value yet, the event is dropped. Because
     * slot 3 observes that LiveData, the next pass calls setDrawerOpen with the same value.
     */
    @Override // listeners.DrawerListenerHolder.DrawerCallbacks
    public void onDrawerOpenChanged(boolean open) {
        NavigationMenuViewModel menu;
        ScreenViewModel screenViewModel = (ScreenViewModel) this.viewModel;
        if (screenViewModel != null) {
            LiveData menuLiveData = screenViewModel.navigationMenu;
            if (menuLiveData != null) {
                menu = (NavigationMenuViewModel) menuLiveData.getValue();
                if (menu != null) {
                    menu.menuOpen.setValue(open);
                }
            }
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        BaseMenuViewModel initialContent;
        NavigationViewModel screenState;
        BottomNavigationViewModel toolbar;
        NavigationMenuViewModel menuViewModel;
        boolean hasMenuData;
        boolean menuOpen;
        long flags;
        LiveData menuOpenLiveData;
        LiveData menuDataLiveData;
        LiveData stateLiveData;
        LiveData toolbarLiveData;
        LiveData contentLiveData;
        LiveData hasMenuDataLiveData;
        // Reads and clears the flags in one locked step, so a bit set by a change that arrives
        // during this pass is kept for the next pass and not lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ScreenViewModel screenViewModel = (ScreenViewModel) this.viewModel;
        // Each block re-reads one LiveData when its own bit, bit 64 or bit 128 is set.
        // updateLiveDataRegistration moves that slot's observer to the LiveData the view model now
        // holds, or drops it when that is null. A value that is not re-read stays null or false,
        // but it is also not applied below, because each apply step tests the same mask.
        if ((255 & flags) != 0) {
            if ((193 & flags) != 0) {
                if (screenViewModel != null) {
                    contentLiveData = screenViewModel.content;
                } else {
                    contentLiveData = null;
                }
                updateLiveDataRegistration(0, contentLiveData);
                if (contentLiveData != null) {
                    initialContent = (BaseMenuViewModel) contentLiveData.getValue();
                } else {
                    initialContent = null;
                }
            } else {
                initialContent = null;
            }
            if ((flags & 194) != 0) {
                if (screenViewModel != null) {
                    toolbarLiveData = screenViewModel.toolbar;
                } else {
                    toolbarLiveData = null;
                }
                updateLiveDataRegistration(1, toolbarLiveData);
                if (toolbarLiveData != null) {
                    toolbar = (BottomNavigationViewModel) toolbarLiveData.getValue();
                } else {
                    toolbar = null;
                }
            } else {
                toolbar = null;
            }
            if ((flags & 196) != 0) {
                if (screenViewModel != null) {
                    stateLiveData = screenViewModel.state;
                } else {
                    stateLiveData = null;
                }
                updateLiveDataRegistration(2, stateLiveData);
                if (stateLiveData != null) {
                    screenState = (NavigationViewModel) stateLiveData.getValue();
                } else {
                    screenState = null;
                }
            } else {
                screenState = null;
            }
            // The menu value is needed for any of bits 8, 16 or 32, since menuOpen and hasMenuData
            // are read from it. When the menu LiveData itself changes (bit 32), both child slots
            // are re-registered against the new menu.
            if ((flags & 248) != 0) {
                if (screenViewModel != null) {
                    menuDataLiveData = screenViewModel.navigationMenu;
                } else {
                    menuDataLiveData = null;
                }
                updateLiveDataRegistration(5, menuDataLiveData);
                if (menuDataLiveData != null) {
                    menuViewModel = (NavigationMenuViewModel) menuDataLiveData.getValue();
                } else {
                    menuViewModel = null;
                }
                if ((flags & 232) != 0) {
                    if (menuViewModel != null) {
                        menuOpenLiveData = menuViewModel.menuOpen;
                    } else {
                        menuOpenLiveData = null;
                    }
                    updateLiveDataRegistration(3, menuOpenLiveData);
                    // safeUnbox turns a missing Boolean into false, so a null menu or an unset
                    // value is passed on as false.
                    menuOpen = safeUnbox(menuOpenLiveData != null ? (Boolean) menuOpenLiveData.getValue() : null);
                } else {
                    menuOpen = false;
                }
                if ((flags & 240) != 0) {
                    if (menuViewModel != null) {
                        hasMenuDataLiveData = menuViewModel.hasMenuData;
                    } else {
                        hasMenuDataLiveData = null;
                    }
                    updateLiveDataRegistration(4, hasMenuDataLiveData);
                    hasMenuData = safeUnbox(hasMenuDataLiveData != null ? (Boolean) hasMenuDataLiveData.getValue() : null);
                } else {
                    hasMenuData = false;
                }
            } else {
                menuViewModel = null;
                hasMenuData = false;
                menuOpen = false;
            }
        } else {
            initialContent = null;
            screenState = null;
            toolbar = null;
            menuViewModel = null;
            hasMenuData = false;
            menuOpen = false;
        }
        // The toolbar value goes into contentFrame and the content value into customViewContainer.
        // For example, a menuOpen change sets only bit 8: masks 255, 248 and 232 match, so the
        // menu is re-read and menuOpen applied, while 194, 193, 196, 224 and 240 miss and leave
        // the frames and the lock mode as they are.
        if ((flags & 194) != 0) {
            LazyFactory.bindContent(this.contentFrame, toolbar);
        }
        if ((flags & 193) != 0) {
            LazyFactory.bindContent(this.customViewContainer, initialContent);
        }
        if ((flags & 196) != 0) {
            LazyFactory.bindContent(this.stateContainer, screenState);
        }
        if ((flags & 224) != 0) {
            LazyFactory.bindContent(this.navigationMenuContainer, menuViewModel);
        }
        if ((flags & 128) != 0) {
            // Needs bit 128 only, since drawerListener is final and never changes after
            // construction.
            DrawerBindings.setDrawerOpenListener(this.drawerLayout, this.drawerListener);
        }
        if ((flags & 232) != 0) {
            DrawerBindings.setDrawerOpen(this.drawerLayout, menuOpen);
        }
        if ((flags & 240) != 0) {
            DrawerLayout drawerLayout = this.drawerLayout;
            // Without menu data the drawer stays locked closed; otherwise unlocked.
            drawerLayout.setDrawerLockMode(!hasMenuData ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is pending, including the 128 set at construction.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps an observer slot to its dirty bit, for example slot 5 to 32, and only records that
        // bit. Only fieldId 0 is handled; any other fieldId or slot returns false and marks
        // nothing.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId != 4) {
                            if (localFieldId != 5) {
                                return false;
                            }
                            MutableLiveData navigationMenuData = (MutableLiveData) object;
                            if (fieldId != 0) {
                                return false;
                            }
                            synchronized (this) {
                                this.dirtyFlags |= 32;
                            }
                            return true;
                        }
                        LiveData hasMenuData = (LiveData) object;
                        if (fieldId != 0) {
                            return false;
                        }
                        synchronized (this) {
                            this.dirtyFlags |= 16;
                        }
                        return true;
                    }
                    MutableLiveData menuOpenData = (MutableLiveData) object;
                    if (fieldId != 0) {
                        return false;
                    }
                    synchronized (this) {
                        this.dirtyFlags |= 8;
                    }
                    return true;
                }
                MutableLiveData stateData = (MutableLiveData) object;
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            }
            MutableLiveData toolbarData = (MutableLiveData) object;
            if (fieldId != 0) {
                return false;
            }
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        MutableLiveData contentData = (MutableLiveData) object;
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
        // Any variable id is taken as the screen view model. Bit 64 makes the next pass re-read
        // all six slots and re-bind every frame, but it does not reinstall the drawer listener.
        this.viewModel = (ScreenViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 64;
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
            this.dirtyFlags = 128L;
        }
        requestRebind();
    }
}
