/*
 * Carries browser-control presses out as events, and navigation state and theme back in, for the
 * control layout. A press emits a BrowserControlAction into events, and sharedEvents is the
 * read-only view that InternalBrowserInitCoroutine collects. All three flags start false until a
 * collector updates them.
 */
package app.content.viewmodel

import androidx.lifecycle.asLiveData
import androidx.lifecycle.MutableLiveData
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
     * The unbounded buffer lets tryEmit succeed without suspending while a collector is slow; with
     * no subscriber, emitted values are dropped.
     */
    @JvmField
    val events = MutableSharedFlow<BrowserControlAction>(extraBufferCapacity = Int.MAX_VALUE)
    val sharedEvents: SharedFlow<BrowserControlAction> = events
    @JvmField
    val canGoBack = MutableLiveData(false)
    @JvmField
    val canGoForward = MutableLiveData(false)
    @JvmField
    val isLoading = MutableLiveData(false)
    /**
     * The theme flow as LiveData, collected only while observed.
     */
    @JvmField
    val lifecycleScope = browserControlTheme.asLiveData()

}
