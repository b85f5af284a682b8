package app.bottomnavigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.a1_2
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.k0_2
import app.flow.FlowUtils
import app.livedata.FlowBuilders
import app.menu.BaseMenuViewModel
import app.menu.MenuItem
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Keyboard visibility gates isActive, and combine emits only after both the menu items and the
 * keyboard flow have produced a value.
 */
class BottomNavigationViewModel(
    tabStateFlow: Flow<*>,
    isSoftKeyboardVisible: Flow<Boolean>
) :


    BaseMenuViewModel(R.layout.bottom_navigation_view_model) {
    val badgeStates: k0_2<LiveData<List<BadgeState>>> =

        k0_2<LiveData<List<BadgeState>>>()
    val badges: LiveData<List<BadgeState>> = a1_2.b(badgeStates, FlowBuilders())
    val selectedIndex: k0_2<Int> =
        k0_2<Int>()
    val menuItems: k0_2<List<MenuItem>> =
        k0_2<List<MenuItem>>(emptyList())
    /**
     * asLiveData collects tabStateFlow only while this LiveData has active observers.
     */
    val tabState: LiveData<*> =
        tabStateFlow.asLiveData()

    // Active while there are menu items and the soft keyboard is hidden
    val isActive: LiveData<Boolean> =
        combine(
            a1_2.a(
                menuItems,
                FlowUtils()
            ).asFlow(),
            isSoftKeyboardVisible
        ) { hasMenuItems: Boolean, keyboardVisible: Boolean ->
            hasMenuItems && !keyboardVisible
        }.asLiveData()
}
