package app.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import theme.TopNavigationBarTheme

/**
 * View model of the toolbar: theme, logo, title, visibility and the navigation button. A back
 * state set by the content wins over the drawer state.
 */
class NavigationViewModel(
    topBarTheme: Flow<TopNavigationBarTheme?>,
    drawerState: LiveData<NavigationState>,
    logoUrl: Flow<String?>,
) : BaseMenuViewModel(R.layout.navigation_view_model) {
    @JvmField
    val topBarTheme: LiveData<TopNavigationBarTheme?> = topBarTheme.asLiveData()
    @JvmField
    val logoUrl: LiveData<String?> = logoUrl.asLiveData()
    @JvmField
    val isVisible = MutableLiveData<Boolean>()
    @JvmField
    val title = MutableLiveData<String>()

    /** Back or close action of the shown content; NoneState leaves the button to the drawer. */
    val backState = MutableLiveData<NavigationState>(NoneState)

    @JvmField
    val navigationState = MediatorLiveData<NavigationState>().apply {
        fun update() {
            value = backState.value.takeUnless { it == null || it == NoneState } ?: drawerState.value
        }
        addSource(backState) { update() }
        addSource(drawerState) { update() }
    }

    /** Whether the toolbar shows a navigation button at all: false while no state offers one. */
    @JvmField
    val isBackEnabled: LiveData<Boolean> = navigationState.map { it != NoneState }

    /** Set while the shown content is the first entry of its stack. */
    val isRoot = MutableLiveData<Boolean>()

    /** Action items of the toolbar menu, in the order they are shown. */
    @JvmField
    val menuItems = MutableLiveData<List<MenuItemModel>>(emptyList())
}
