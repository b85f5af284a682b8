/*
 * Keeps the bottom navigation bar's state as LiveData: the selected index, the menu items, the tab
 * state, the badge list and whether the bar is active. Badges are read through a switch on
 * badgeStates, so callers post whole LiveData sources rather than single lists. isActive is
 * derived by combining a flow of "has menu items" with the keyboard flow.
 */
package app.bottomnavigation

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import app.livedata.FlowBuilders
import app.menu.BaseMenuViewModel
import app.menu.MenuItem
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class BottomNavigationViewModel(
    tabStateFlow: Flow<*>,
    isSoftKeyboardVisible: Flow<Boolean>
) :


    BaseMenuViewModel(R.layout.bottom_navigation_view_model) {
    /**
     * Each LiveData posted here becomes the source that badges follows, through the FlowBuilders
     * function, and the earlier source stops being observed.
     */
    val badgeStates: MutableLiveData<LiveData<List<BadgeState>>> =

        MutableLiveData<LiveData<List<BadgeState>>>()
    @JvmField
    val badges: LiveData<List<BadgeState>> = Transformations.switchMap(badgeStates, FlowBuilders())
    @JvmField
    val selectedIndex: MutableLiveData<Int> =
        MutableLiveData<Int>()
    @JvmField
    val menuItems: MutableLiveData<List<MenuItem>> =
        MutableLiveData<List<MenuItem>>(emptyList())
    /**
     * asLiveData collects the flow only while tabState has active observers.
     */
    @JvmField
    val tabState: LiveData<*> =
        tabStateFlow.asLiveData()

    // Active while there are menu items and the soft keyboard is hidden
    @JvmField
    val isActive: LiveData<Boolean> =
        combine(
            Transformations.map(
                menuItems,
                HasMenuItems()
            ).asFlow(),
            isSoftKeyboardVisible
        ) { hasMenuItems: Boolean, keyboardVisible: Boolean ->
            hasMenuItems && !keyboardVisible
        }.asLiveData()
}
