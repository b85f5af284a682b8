package navigation

import androidx.lifecycle.MutableLiveData
import app.navigation.NavigationState as ButtonState
import app.navigation.NoneState

/** What the toolbar's navigation button offers while no content sets a back or close button. */
class NavigationState {
    val selection = MutableLiveData<ButtonState>(NoneState)
}
