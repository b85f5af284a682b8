package app.bottomnavigation

import androidx.lifecycle.k0_2
import app.menu.BaseMenuViewModel

class MenuViewModel(
    val bottomNavigationViewModel: BottomNavigationViewModel,
    val iconResolver: (String) -> Int
) : BaseMenuViewModel(bottomNavigationViewModel.menuIndex) {


    /**
     * Same holder as the bottom navigation's selectedIndex, so updates through either side are
     * seen by both.
     */
    val selectedIndex: k0_2<Int> = bottomNavigationViewModel.selectedIndex


    val resetTabs: k0_2<ResetTab> = k0_2<ResetTab>()

}
