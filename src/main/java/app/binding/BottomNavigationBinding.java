package app.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.k0_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import edu.sfsu.m.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.bottomnavigation.BadgeState;
import app.bottomnavigation.BottomNavigationViewModel;
import app.menu.BottomMenuItem;
import app.ui.bindings.BottomMenuItemClickListener;
import app.ui.listeners.NavigationItemSelectedListener;
import theme.BottomTabBarTheme;

/**
 * Binds a BottomNavigationViewModel to one BottomNavigationView. Dirty bits: 1 badges, 2
 * selectedIndex, 4 tabState, 8 isActive, 0x10 menuItems, 32 the view model and 64 the first pass.
 * Every mask contains 96, so either one redoes every block.
 */
public final class BottomNavigationBinding extends ViewModelBindingBase {
    /**
     * This is handed to the item-selected listener on the first pass. When it is called, it
     * requests a new bindings pass.
     */
    public androidx.databinding.g_2 itemSelectedListener = new androidx.databinding.g_2() {
        @Override
        public void a() {
            BottomNavigationBinding.this.notifyPropertyChanged(7);
            BottomNavigationBinding.this.requestRebind();
        }
    };
    /**
     * The constructor replaces this with 64 before any binding runs.
     */
    public long dirtyFlags = -1L;
    public final BottomNavigationView bottomNavigation;

    public BottomNavigationBinding(View view) {
        this(view, ViewDataBinding.r(null, view, 1, null));
    }

    private BottomNavigationBinding(View view, Object[] aobj) {
        // Five observed LiveData slots, ids 0 to 4.
        super(null, view, 5);
        bottomNavigation = (BottomNavigationView) aobj[0];
        bottomNavigation.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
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
                return onChangeViewModelSelectedIndex((k0_2) object, fieldId);
            case 3:
                return onChangeViewModelIsActive((LiveData) object, fieldId);
            case 4:
                return onChangeViewModelMenuItems((k0_2) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelBadges(LiveData viewModelBadges, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTabState(LiveData viewModelTabState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedIndex(k0_2 viewModelSelectedIndex, int fieldId) {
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

    private boolean onChangeViewModelMenuItems(k0_2 viewModelMenuItems, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }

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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BottomNavigationViewModel viewModel = (BottomNavigationViewModel) this.viewModel;

        if ((dirtyFlags & 127) != 0) {
            // Badges and tabState are read together under 101, because the badge block needs both
            // the list and the badge colours.
            if ((dirtyFlags & 101) != 0) {
                LiveData viewModelBadges = null;
                LiveData viewModelTabState = null;
                if (viewModel != null) {
                    viewModelBadges = viewModel.badges;
                    viewModelTabState = viewModel.tabState;
                }

                updateLiveDataRegistration(0, viewModelBadges);
                updateLiveDataRegistration(2, viewModelTabState);

                if (viewModelBadges != null) {
                    viewModelBadgesGetValue = (List) viewModelBadges.getValue();
                }

                if (viewModelTabState != null) {
                    viewModelTabStateGetValue = (BottomTabBarTheme) viewModelTabState.getValue();
                }

                // Item colours are refreshed only for theme changes (mask 100). Badge colours
                // below are taken whenever this block runs.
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
            bottomNavigation.setVisibility(androidx.activity.l_2.m(viewModelIsActiveGetValue));
        }

        if ((dirtyFlags & 100) != 0) {
            bottomNavigation.setBackground(new ColorDrawable(viewModelTabStateGetBackgroundColor));
            w5.g_2 navigationBar = bottomNavigation;
            Number selectedColor = viewModelTabStateGetSelectedItemColor;
            Number unselectedColor = viewModelTabStateGetUnselectedItemColor;
            c6.f_2.e(navigationBar, "view");
            // Order matters here. A ColorStateList uses the first entry whose states match, and
            // the empty state set matches everything, so it must come last. Checked or pressed
            // items get selectedItemColor; all others get unselectedItemColor.
            n7.e_2[] statePairs = new n7.e_2[3];
            n7.e_2 checkedPair;
            if (selectedColor != null) {
                int color = selectedColor.intValue();
                int[] states = {android.R.attr.state_checked};
                Integer boxedColor = color;
                checkedPair = new n7.e_2<>(states, boxedColor);
            } else {
                checkedPair = null;
            }
            statePairs[0] = checkedPair;
            n7.e_2 pressedPair;
            if (selectedColor != null) {
                int color = selectedColor.intValue();
                int[] states = {android.R.attr.state_pressed};
                Integer boxedColor = color;
                pressedPair = new n7.e_2<>(states, boxedColor);
            } else {
                pressedPair = null;
            }
            statePairs[1] = pressedPair;
            n7.e_2 defaultPair;
            if (unselectedColor != null) {
                int color = unselectedColor.intValue();
                int[] states = new int[0];
                Integer boxedColor = color;
                defaultPair = new n7.e_2<>(states, boxedColor);
            } else {
                defaultPair = null;
            }
            statePairs[2] = defaultPair;
            List nonNullPairs = o7.g_2.b0(statePairs);
            n7.e_2[] emptyPairs = new n7.e_2[0];
            n7.e_2[] pairArray = (n7.e_2[]) ((ArrayList) nonNullPairs).toArray(emptyPairs);
            n7.e_2[] statesToColors = Arrays.copyOf(pairArray, pairArray.length);
            c6.f_2.e(statesToColors, "statesToColors");
            int stateCount = statesToColors.length;
            ArrayList stateList = new ArrayList<>(stateCount);
            int colorCount = statesToColors.length;
            ArrayList colorList = new ArrayList<>(colorCount);
            // stateList and colorList stay index-aligned, with one entry per pair.
            for (n7.e_2 pair : statesToColors) {
                stateList.add(pair.h);
                colorList.add(pair.i);
            }
            int[][] stateArrays = (int[][]) stateList.toArray(new int[0][]);
            int[] colors = new int[colorList.size()];
            Iterator iterator = colorList.iterator();
            int colorIndex = 0;
            while (iterator.hasNext()) {
                colors[colorIndex] = ((Number) iterator.next()).intValue();
                colorIndex++;
            }
            // Text and icons share one list, so both follow the same state colours.
            ColorStateList colorStateList = new ColorStateList(stateArrays, colors);
            navigationBar.setItemTextColor(colorStateList);
            navigationBar.setItemIconTintList(colorStateList);
        }

        // This block runs before the selection and badge blocks. In a combined pass, those then
        // apply to the freshly built items.
        if ((dirtyFlags & 112) != 0) {
            BottomNavigationView view = bottomNavigation;
            c6.f_2.e(view, "view");
            c6.f_2.e(viewModelMenuItemsGetValue, "menuItemViewModels");
            // The menu is rebuilt on each change. An item's order is its list position, and its id
            // is menuItem.id.
            view.getMenu().clear();
            int index = 0;
            for (Object element : viewModelMenuItemsGetValue) {
                int nextIndex = index + 1;
                // The index turns negative only on int overflow, and the loop then ends with an
                // exception.
                if (index < 0) {
                    c6.f_2.v();
                    throw null;
                }
                BottomMenuItem menuItem = (BottomMenuItem) element;
                MenuItem item = view.getMenu().add(0, menuItem.id, index, menuItem.title);
                Resources resources = view.getResources();
                c6.f_2.d(resources, "view.resources");
                Number iconRes = menuItem.icon;
                StateListDrawable drawable;
                if (iconRes != null) {
                    int iconResId = iconRes.intValue();
                    // The selected state is added first. Otherwise the empty state set, added
                    // second, would also match a selected item.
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
                // Items without an icon resource get no icon. Every item still gets a click
                // listener.
                if (drawable != null) {
                    item.setIcon(drawable);
                }
                item.setOnMenuItemClickListener(new BottomMenuItemClickListener(menuItem, view));
                index = nextIndex;
            }
        }

        // The value is used as a menu item id, not as a position. Null leaves the selection
        // unchanged, and an id equal to the current one is not set again.
        if ((dirtyFlags & 98) != 0) {
            w5.g_2 navigationBar = bottomNavigation;
            c6.f_2.e(navigationBar, "view");
            if (viewModelSelectedIndexGetValue != null) {
                int selectedItemId = navigationBar.getSelectedItemId();
                if (viewModelSelectedIndexGetValue.intValue() != selectedItemId) {
                    navigationBar.setSelectedItemId(viewModelSelectedIndexGetValue);
                }
            }
        }

        // Installed once, on the first pass only.
        if ((dirtyFlags & 64) != 0) {
            BottomNavigationView view = bottomNavigation;
            androidx.databinding.g_2 listener = itemSelectedListener;
            c6.f_2.e(view, "view");
            view.setOnNavigationItemSelectedListener(new NavigationItemSelectedListener(view, listener, 5));
        }

        if ((dirtyFlags & 101) != 0) {
            w5.g_2 navigationBar = bottomNavigation;
            Number badgeBackgroundColor = viewModelTabStateGetBadgeBackgroundColor;
            Number badgeTextColor = viewModelTabStateGetBadgeTextColor;
            c6.f_2.e(navigationBar, "view");
            // A null or empty list leaves every badge as it was; it does not hide them.
            if (viewModelBadgesGetValue != null && !viewModelBadgesGetValue.isEmpty()) {
                Menu menu = navigationBar.getMenu();
                c6.f_2.d(menu, "view.menu");
                int size = menu.size();
                for (int itemIndex = 0; itemIndex < size; itemIndex++) {
                    MenuItem item = menu.getItem(itemIndex);
                    c6.f_2.d(item, "getItem(index)");
                    // Badges are matched to menu items by position. A null entry counts as Hidden,
                    // and entries beyond the menu size are never reached.
                    BadgeState badge = (BadgeState) o7.l_2.H(viewModelBadgesGetValue, itemIndex);
                    if (badge == null) {
                        badge = BadgeState.Hidden.INSTANCE;
                    }
                    // Hidden only hides a badge that already exists; it never creates one.
                    if (c6.f_2.a(badge, BadgeState.Hidden.INSTANCE)) {
                        int itemId = item.getItemId();
                        e5.a_2 badgeDrawable = navigationBar.i.y.get(itemId);
                        if (badgeDrawable != null) {
                            badgeDrawable.j(false);
                        }
                    } else if (badge instanceof BadgeState.Count) {
                        int itemId = item.getItemId();
                        w5.d menuView = navigationBar.i;
                        menuView.g(itemId);
                        e5.a_2 badgeDrawable = menuView.y.get(itemId);
                        // The first Count for an item creates its badge drawable and stores it
                        // under that item's id.
                        if (badgeDrawable == null) {
                            Context context = menuView.getContext();
                            badgeDrawable = new e5.a_2(context, null);
                            menuView.y.put(itemId, badgeDrawable);
                        }
                        menuView.g(itemId);
                        w5.a_2[] itemViews = menuView.m;
                        w5.a_2 itemView;
                        findItemView: {
                            if (itemViews != null) {
                                int length = itemViews.length;
                                for (int viewIndex = 0; viewIndex < length; viewIndex++) {
                                    itemView = itemViews[viewIndex];
                                    if (itemView.getId() == itemId) {
                                        break findItemView;
                                    }
                                }
                            }
                            itemView = null;
                        }
                        // The badge is attached only if an item view with that id is found.
                        if (itemView != null) {
                            itemView.setBadge(badgeDrawable);
                        }
                        // Negative counts show as 0; for example, -3 becomes 0.
                        int count = Math.max(0, ((BadgeState.Count) badge).count);
                        e5.b_2 badgeState = badgeDrawable.l;
                        e5.b_2.a_2 currentState = badgeState.b;
                        // The badge is redrawn only when the count actually changes.
                        if (currentState.q != count) {
                            badgeState.a.q = count;
                            currentState.q = count;
                            badgeDrawable.j.d = true;
                            badgeDrawable.h();
                            badgeDrawable.l();
                            badgeDrawable.invalidateSelf();
                        }
                        badgeDrawable.j(true);
                        if (badgeBackgroundColor != null) {
                            int color = badgeBackgroundColor.intValue();
                            e5.b_2 colorState = badgeDrawable.l;
                            colorState.a.i = color;
                            colorState.b.i = color;
                            badgeDrawable.g();
                        }
                        if (badgeTextColor != null) {
                            int color = badgeTextColor.intValue();
                            // The text colour is set only when it differs from the current paint
                            // colour.
                            if (badgeDrawable.j.a.getColor() != color) {
                                e5.b_2 colorState = badgeDrawable.l;
                                colorState.a.j = color;
                                colorState.b.j = color;
                                badgeDrawable.i();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean x(Object variable) {
        this.viewModel = (BottomNavigationViewModel) variable;
        synchronized (this) {
            // Bit 32 re-runs every view-model block, since each mask contains it.
            dirtyFlags |= 32;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }
}
