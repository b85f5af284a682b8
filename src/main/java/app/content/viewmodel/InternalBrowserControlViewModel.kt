package app.content.viewmodel

import androidx.lifecycle.asLiveData
import androidx.lifecycle.k0_2
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import theme.InternalBrowserControlTheme

class InternalBrowserControlViewModel(browserControlTheme: Flow<InternalBrowserControlTheme>) : BaseMenuViewModel(
    R.layout.internal_browser_control_view_model
) {
    enum class BrowserControlAction {
        GO_BACK, GO_FORWARD, OPEN_IN_EXTERNAL_BROWSER, REFRESH
    }

    /**
     * The unbounded buffer means emitting never suspends; with no collector, events are dropped
     * since nothing is replayed.
     */
    val events = MutableSharedFlow<BrowserControlAction>(extraBufferCapacity = Int.MAX_VALUE)
    val sharedEvents: SharedFlow<BrowserControlAction> = events
    val canGoBack = k0_2(false)
    val canGoForward = k0_2(false)
    val isLoading = k0_2(false)
    /**
     * The theme flow is converted to LiveData.
     */
    val lifecycleScope = browserControlTheme.asLiveData()

}
