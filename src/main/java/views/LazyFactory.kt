package views

import android.view.ViewGroup
import app.ui.bindings.ViewModelInflation

/**
 * Attaches the view of a view model to a container, for the bindings whose containers hold
 * another view model's layout.
 */
object LazyFactory {

    /**
     * Makes the view of [viewModel] (its layout, inflated with the view model bound) the only
     * child of [container]; a null view model leaves the container empty.
     */
    @JvmStatic
    fun bindContent(container: ViewGroup, viewModel: Any?) {
        container.removeAllViews()
        if (viewModel != null) {
            container.addView(ViewModelInflation.inflate(container, viewModel))
        }
    }
}
