/*
 * Keeps a BottomNavigationView in step with a BottomNavigationViewModel through Android data
 * binding. Each of five observed LiveData slots sets its own bit in dirtyFlags when it changes,
 * and setVariable sets another bit for a new view model. executeBindings takes and clears those
 * bits under the lock and redraws only the parts whose masks they hit. A pass reads the current
 * LiveData values and re-registers their observers, then applies visibility, colors, menu items,
 * selection, the selection listener and badges in that order. The menu is rebuilt before selection
 * and badges are applied, so both act on the new items.
 */
package app.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import edu.sfsu.m.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.bottomnavigation.BadgeState;
import app.bottomnavigation.BottomNavigationViewModel;
import app.menu.BottomMenuItem;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.BottomMenuItemClickListener;
import app.ui.listeners.NavigationItemSelectedListener;
import theme.BottomTabBarTheme;

/**
 * Binding for a layout whose single bound view is the bottom navigation bar; the inherited
 * viewModel field must hold a BottomNavigationViewModel when executeBindings runs, or the cast
 * there throws.
 */
public final class BottomNavigationBinding extends ViewModelBindingBase {
    /**
     * Passed into the navigation item listener on a full pass; when it reports a change it
     * announces property 7 and schedules another bindings pass.
     */
    public InverseBindingListener itemSelectedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            BottomNavigationBinding.this.notifyPropertyChanged(7);
            BottomNavigationBinding.this.requestRebind();
        }
    };
    /**
     * Pending-work bits: 1 badges, 2 selectedIndex, 4 tabState, 8 isActive, 16 menuItems, 32 a new
     * view model, 64 a full pass. Every update mask in executeBindings includes 32 and 64; for
     * example 101 is 64+32+4+1. Guarded by this object's lock; the -1 start value is replaced in
     * the constructor.
     */
    public long dirtyFlags = -1L;
    public final BottomNavigationView bottomNavigation;

    public BottomNavigationBinding(View view) {
        // mapBindings collects the layout's one bound view into the array that the private
        // constructor reads.
        this(view, ViewDataBinding.mapBindings(null, view, 1, null, null));
    }

    private BottomNavigationBinding(View view, Object[] aobj) {
        // 5 is the number of LiveData slots, ids 0 to 4, that onFieldChange handles.
        super(null, view, 5);
        bottomNavigation = (BottomNavigationView) aobj[0];
        bottomNavigation.setTag(null);
        // Tags the root view with this binding so the binding can be found again from the view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only the full-pass bit is set; since every output mask includes 64, the first pass
            // applies everything, including the listener that only bit 64 installs.
            dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelBadges((LiveData) object, fieldId);
            case 2:
                return onChangeViewModelTabState((LiveData) object, fieldId);
            case 1:
                return onChangeViewModelSelectedIndex((MutableLiveData) object, fieldId);
            case 3:
                return onChangeViewModelIsActive((LiveData) object, fieldId);
            case 4:
                return onChangeViewModelMenuItems((MutableLiveData) object, fieldId);
        }
        return false;
    }

    /**
     * Slot 0; bit 1 falls only in the 101 mask, so the badges are redrawn.
     */
    private boolean onChangeViewModelBadges(LiveData viewModelBadges, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2; bit 4 lies in both the 100 and 101 masks, so a theme change redraws the item colors
     * and the badge colors.
     */
    private boolean onChangeViewModelTabState(LiveData viewModelTabState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1; bit 2 drives only the selection step, through mask 98.
     */
    private boolean onChangeViewModelSelectedIndex(MutableLiveData viewModelSelectedIndex, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsActive(LiveData viewModelIsActive, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4; bit 16 triggers a full menu rebuild through the 112 mask.
     */
    private boolean onChangeViewModelMenuItems(MutableLiveData viewModelMenuItems, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the pending bits in one pass. Locals start at neutral values (0 colors, null lists,
     * false visibility), so a missing view model or LiveData value feeds those defaults to the
     * views instead of leaving them unchanged.
     */
    @Override
    public final void executeBindings() {
        int viewModelTabStateGetBackgroundColor = 0;
        int viewModelTabStateGetSelectedItemColor = 0;
        int viewModelTabStateGetUnselectedItemColor = 0;
        LiveData viewModelSelectedIndex = null;
        List viewModelMenuItemsGetValue = null;
        boolean viewModelIsActiveGetValue = false;
        int viewModelTabStateGetBadgeBackgroundColor = 0;
        int viewModelTabStateGetBadgeTextColor = 0;
        Integer viewModelSelectedIndexGetValue = null;
        List viewModelBadgesGetValue = null;
        LiveData viewModelMenuItems = null;
        BottomTabBarTheme viewModelTabStateGetValue = null;
        LiveData viewModelIsActive = null;
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so a change that arrives while the views
        // are being updated sets fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BottomNavigationViewModel viewModel = (BottomNavigationViewModel) this.viewModel;

        // 127 covers all seven bits; the nested masks decide which LiveData are read and
        // re-registered.
        if ((dirtyFlags & 127) != 0) {
            // Badges and theme are read together because drawing the badges (mask 101) needs the
            // badge colors from the theme, even when only the badge list changed.
            if ((dirtyFlags & 101) != 0) {
                LiveData viewModelBadges = null;
                LiveData viewModelTabState = null;
                if (viewModel != null) {
                    viewModelBadges = viewModel.badges;
                    viewModelTabState = viewModel.tabState;
                }

                // Re-registering on every pass moves the observers onto the current view model's
                // LiveData when the view model is replaced.
                updateLiveDataRegistration(0, viewModelBadges);
                updateLiveDataRegistration(2, viewModelTabState);

                if (viewModelBadges != null) {
                    viewModelBadgesGetValue = (List) viewModelBadges.getValue();
                }

                if (viewModelTabState != null) {
                    viewModelTabStateGetValue = (BottomTabBarTheme) viewModelTabState.getValue();
                }

                // Item and background colors are copied only under mask 100, while the badge
                // colors below are copied on every run of this block.
                if (((dirtyFlags & 100) != 0)) {
                    if (viewModelTabStateGetValue != null) {
                        viewModelTabStateGetBackgroundColor = viewModelTabStateGetValue.backgroundColor;
                        viewModelTabStateGetSelectedItemColor = viewModelTabStateGetValue.selectedItemColor;
                        viewModelTabStateGetUnselectedItemColor = viewModelTabStateGetValue.unselectedItemColor;
                    }
                }
                if (viewModelTabStateGetValue != null) {
                    viewModelTabStateGetBadgeBackgroundColor = viewModelTabStateGetValue.badgeBackgroundColor;
                    viewModelTabStateGetBadgeTextColor = viewModelTabStateGetValue.badgeTextColor;
                }
            }

            if ((dirtyFlags & 98) != 0) {
                if (viewModel != null) {
                    viewModelSelectedIndex = viewModel.selectedIndex;
                }

                updateLiveDataRegistration(1, viewModelSelectedIndex);
                if (viewModelSelectedIndex != null) {
                    viewModelSelectedIndexGetValue = (Integer) viewModelSelectedIndex.getValue();
                }
            }

            if ((dirtyFlags & 104) != 0) {
                if (viewModel != null) {
                    viewModelIsActive = viewModel.isActive;
                }

                updateLiveDataRegistration(3, viewModelIsActive);

                // safeUnbox turns a null Boolean into false, so a missing view model or value
                // counts as inactive.
                viewModelIsActiveGetValue = ViewDataBinding.safeUnbox(viewModelIsActive != null ? (Boolean) viewModelIsActive.getValue() : null);
            }

            if ((dirtyFlags & 112) != 0) {
                if (viewModel != null) {
                    viewModelMenuItems = viewModel.menuItems;
                }
                updateLiveDataRegistration(4, viewModelMenuItems);

                if (viewModelMenuItems != null) {
                    viewModelMenuItemsGetValue = (List) viewModelMenuItems.getValue();
                }
            }
        }

        if ((dirtyFlags & 104) != 0) {
            bottomNavigation.setVisibility(CommonBindings.visibleOrGone(viewModelIsActiveGetValue));
        }

        if ((dirtyFlags & 100) != 0) {
            // Without a theme the colors stay 0, so the background and the item tints become fully
            // transparent.
            bottomNavigation.setBackground(new ColorDrawable(viewModelTabStateGetBackgroundColor));
            NavigationBarView navigationBar = bottomNavigation;
            // The ints are boxed here, so these Numbers are never null and all three pairs below
            // are always built.
            Number selectedColor = viewModelTabStateGetSelectedItemColor;
            Number unselectedColor = viewModelTabStateGetUnselectedItemColor;
            Intrinsics.checkNotNullParameter(navigationBar, "view");
            // Order matters: a ColorStateList uses the first entry whose states match, and the
            // empty state set in the last entry matches anything. A checked item gets
            // selectedColor, a pressed but unchecked one also gets selectedColor, and any other
            // item gets unselectedColor. With the empty set first, every item would use
            // unselectedColor.
            Pair[] statePairs = new Pair[3];
            Pair checkedPair;
            if (selectedColor != null) {
                int color = selectedColor.intValue();
                int[] states = {android.R.attr.state_checked};
                Integer boxedColor = color;
                checkedPair = new Pair<>(states, boxedColor);
            } else {
                checkedPair = null;
            }
            statePairs[0] = checkedPair;
            Pair pressedPair;
            if (selectedColor != null) {
                int color = selectedColor.intValue();
                int[] states = {android.R.attr.state_pressed};
                Integer boxedColor = color;
                pressedPair = new Pair<>(states, boxedColor);
            } else {
                pressedPair = null;
            }
            statePairs[1] = pressedPair;
            Pair defaultPair;
            if (unselectedColor != null) {
                int color = unselectedColor.intValue();
                int[] states = new int[0];
                Integer boxedColor = color;
                defaultPair = new Pair<>(states, boxedColor);
            } else {
                defaultPair = null;
            }
            statePairs[2] = defaultPair;
            // Drops null pairs and copies the rest into an array, keeping their order.
            List nonNullPairs = ArraysKt.filterNotNull(statePairs);
            Pair[] emptyPairs = new Pair[0];
            Pair[] pairArray = (Pair[]) ((ArrayList) nonNullPairs).toArray(emptyPairs);
            Pair[] statesToColors = Arrays.copyOf(pairArray, pairArray.length);
            Intrinsics.checkNotNullParameter(statesToColors, "statesToColors");
            int stateCount = statesToColors.length;
            ArrayList stateList = new ArrayList<>(stateCount);
            int colorCount = statesToColors.length;
            ArrayList colorList = new ArrayList<>(colorCount);
            // Splits each pair into parallel state and color lists, so index i of stateArrays and
            // of colors describes the same entry.
            for (Pair pair : statesToColors) {
                stateList.add(pair.getFirst());
                colorList.add(pair.getSecond());
            }
            int[][] stateArrays = (int[][]) stateList.toArray(new int[0][]);
            int[] colors = new int[colorList.size()];
            Iterator iterator = colorList.iterator();
            int colorIndex = 0;
            while (iterator.hasNext()) {
                colors[colorIndex] = ((Number) iterator.next()).intValue();
                colorIndex++;
            }
            ColorStateList colorStateList = new ColorStateList(stateArrays, colors);
            // One list serves both the labels and the icon tints.
            navigationBar.setItemTextColor(colorStateList);
            navigationBar.setItemIconTintList(colorStateList);
        }

        // The menu is cleared and rebuilt from the list on every change; a null list fails the
        // null check below with an exception.
        if ((dirtyFlags & 112) != 0) {
            BottomNavigationView view = bottomNavigation;
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(viewModelMenuItemsGetValue, "menuItemViewModels");
            view.getMenu().clear();
            int index = 0;
            for (Object element : viewModelMenuItemsGetValue) {
                int nextIndex = index + 1;
                // index goes negative only after int overflow past Integer.MAX_VALUE items; the
                // call throws, so throw null is never reached.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                BottomMenuItem menuItem = (BottomMenuItem) element;
                // Group 0, the item's own id, and its list position as the order; for example, the
                // third element gets order 2. The selection and badge steps later in this pass
                // address these items.
                MenuItem item = view.getMenu().add(0, menuItem.id, index, menuItem.title);
                Resources resources = view.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "view.resources");
                Number iconRes = menuItem.icon;
                StateListDrawable drawable;
                // Items without an icon get no drawable. When there is a selected icon, its
                // state_selected entry is added first so it wins over the empty-state default,
                // which matches any state.
                if (iconRes != null) {
                    int iconResId = iconRes.intValue();
                    drawable = new StateListDrawable();
                    Number selectedIconRes = menuItem.selectedIcon;
                    if (selectedIconRes != null) {
                        int selectedIconResId = selectedIconRes.intValue();
                        drawable.addState(new int[]{android.R.attr.state_selected}, resources.getDrawable(selectedIconResId));
                    }
                    drawable.addState(new int[0], resources.getDrawable(iconResId));
                } else {
                    drawable = null;
                }
                if (drawable != null) {
                    item.setIcon(drawable);
                }
                // Each item gets a listener built from its own model and the bar.
                item.setOnMenuItemClickListener(new BottomMenuItemClickListener(menuItem, view));
                index = nextIndex;
            }
        }

        // The selected index value is compared with, and passed as, a menu item id, not a list
        // position. The call is skipped when the value is null or the bar already has that id, so
        // an unchanged value does not select the item again.
        if ((dirtyFlags & 98) != 0) {
            NavigationBarView navigationBar = bottomNavigation;
            Intrinsics.checkNotNullParameter(navigationBar, "view");
            if (viewModelSelectedIndexGetValue != null) {
                int selectedItemId = navigationBar.getSelectedItemId();
                if (viewModelSelectedIndexGetValue.intValue() != selectedItemId) {
                    navigationBar.setSelectedItemId(viewModelSelectedIndexGetValue);
                }
            }
        }

        // Only the full-pass bit installs the selection listener, so it is set on the first pass
        // and after invalidateAll, not on every view model change.
        if ((dirtyFlags & 64) != 0) {
            BottomNavigationView view = bottomNavigation;
            InverseBindingListener listener = itemSelectedListener;
            Intrinsics.checkNotNullParameter(view, "view");
            view.setOnNavigationItemSelectedListener(new NavigationItemSelectedListener(view, listener, 5));
        }

        // Badges are matched to menu items by position, after the menu rebuild above. A null or
        // empty list leaves existing badges untouched. Missing entries count as Hidden: with three
        // items and badges [Count(2)], item 0 shows 2 and items 1 and 2 are hidden.
        if ((dirtyFlags & 101) != 0) {
            NavigationBarView navigationBar = bottomNavigation;
            Number badgeBackgroundColor = viewModelTabStateGetBadgeBackgroundColor;
            Number badgeTextColor = viewModelTabStateGetBadgeTextColor;
            Intrinsics.checkNotNullParameter(navigationBar, "view");
            if (viewModelBadgesGetValue != null && !viewModelBadgesGetValue.isEmpty()) {
                Menu menu = navigationBar.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "view.menu");
                int size = menu.size();
                for (int itemIndex = 0; itemIndex < size; itemIndex++) {
                    MenuItem item = menu.getItem(itemIndex);
                    Intrinsics.checkNotNullExpressionValue(item, "getItem(index)");
                    BadgeState badge = (BadgeState) CollectionsKt.getOrNull(viewModelBadgesGetValue, itemIndex);
                    if (badge == null) {
                        badge = BadgeState.Hidden.INSTANCE;
                    }
                    if (Intrinsics.areEqual(badge, BadgeState.Hidden.INSTANCE)) {
                        // getBadge yields null for an item that never had a badge, and then there
                        // is nothing to hide.
                        BadgeDrawable badgeDrawable = navigationBar.getBadge(item.getItemId());
                        if (badgeDrawable != null) {
                            badgeDrawable.setVisible(false);
                        }
                    } else if (badge instanceof BadgeState.Count) {
                        // The first Count for an item creates its badge drawable, stores it under
                        // that item's id and attaches it to the item view with that id, if any.
                        BadgeDrawable badgeDrawable = navigationBar.getOrCreateBadge(item.getItemId());
                        // Negative counts show as 0; for example, -3 becomes 0. The badge is
                        // redrawn only when the count actually changes.
                        int count = Math.max(0, ((BadgeState.Count) badge).count);
                        badgeDrawable.setNumber(count);
                        badgeDrawable.setVisible(true);
                        // The colors are boxed ints and never null, so both setters always run;
                        // without a theme they pass 0.
                        if (badgeBackgroundColor != null) {
                            badgeDrawable.setBackgroundColor(badgeBackgroundColor.intValue());
                        }
                        if (badgeTextColor != null) {
                            badgeDrawable.setBadgeTextColor(badgeTextColor.intValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * True while any bit is set, including right after construction and before the first pass.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id. The value is cast to BottomNavigationViewModel, so another type
     * throws ClassCastException; null is allowed, and the next pass then uses the defaults. Bit 32
     * makes every section re-read from the new view model.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        this.viewModel = (BottomNavigationViewModel) variable;
        synchronized (this) {
            dirtyFlags |= 32;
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
        // 64 alone is enough because every output mask includes it.
        synchronized (this) {
            dirtyFlags = 64;
        }
        requestRebind();
    }
}
