/*
 * Menu model that shares the bottom navigation's selection and publishes tab-reset requests.
 */
package app.bottomnavigation

import androidx.lifecycle.MutableLiveData
import app.menu.BaseMenuViewModel

class MenuViewModel(
    val bottomNavigationViewModel: BottomNavigationViewModel,
    val iconResolver: (String) -> Int
) : BaseMenuViewModel(bottomNavigationViewModel.menuIndex) {


    /**
     * This is the same LiveData instance, so writes appear in both models.
     */
    val selectedIndex: MutableLiveData<Int> = bottomNavigationViewModel.selectedIndex


    val resetTabs: MutableLiveData<ResetTab> = MutableLiveData<ResetTab>()

}
