package app.ui.bindings

import android.view.View
import android.view.ViewTreeObserver
import app.content.viewmodel.WebViewViewModel

/**
 * Keeps the web view's scroll position in the view model, so a new binding of the same view
 * model scrolls back to it.
 */
class ScrollChangedListener(
    private val viewModel: WebViewViewModel,
    private val view: View,
) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        viewModel.pendingLoads = view.scrollY
    }
}
