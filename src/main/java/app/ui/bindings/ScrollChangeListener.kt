package app.ui.bindings

import android.view.View
import app.binding.callback.ScrollHandler

/**
 * Passes each new vertical scroll position of the view to the binding's ScrollHandler.
 */
class ScrollChangeListener(private val handler: ScrollHandler) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        handler.onScrollChanged(scrollY)
    }
}
