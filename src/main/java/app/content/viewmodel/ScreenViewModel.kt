package app.content.viewmodel

import androidx.lifecycle.MutableLiveData
import app.bottomnavigation.BottomNavigationViewModel
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * The screen's containers, each holding the view model whose layout it shows: content, the top
 * bar (state), the bottom bar (toolbar) and the drawer's navigation menu.
 */
class ScreenViewModel : BaseMenuViewModel(R.layout.screen_view_model) {
    @JvmField
    val content = MutableLiveData<BaseMenuViewModel?>()

    @JvmField
    val state = MutableLiveData<BaseMenuViewModel?>()

    @JvmField
    val toolbar = MutableLiveData<BottomNavigationViewModel?>()

    @JvmField
    val navigationMenu = MutableLiveData<NavigationMenuViewModel?>()

    /** The layout this view model is shown with. */
    val layoutId: Int
        get() = menuIndex

    /** Names the content loader uses for the same containers. */
    val contentLiveData: MutableLiveData<BaseMenuViewModel?>
        get() = content

    val navigationLiveData: MutableLiveData<BaseMenuViewModel?>
        get() = state

    val bottomNavLiveData: MutableLiveData<BottomNavigationViewModel?>
        get() = toolbar

    val navigationMenuLiveData: MutableLiveData<NavigationMenuViewModel?>
        get() = navigationMenu
}
