package app.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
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
) {
    val topBarTheme: LiveData<TopNavigationBarTheme?> = topBarTheme.asLiveData()
    val logoUrl: LiveData<String?> = logoUrl.asLiveData()
    val isVisible = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()

    /** Back or close action of the shown content; NoneState leaves the button to the drawer. */
    val backState = MutableLiveData<NavigationState>(NoneState)

    val navigationState = MediatorLiveData<NavigationState>().apply {
        fun update() {
            value = backState.value.takeUnless { it == null || it == NoneState } ?: drawerState.value
        }
        addSource(backState) { update() }
        addSource(drawerState) { update() }
    }
}
