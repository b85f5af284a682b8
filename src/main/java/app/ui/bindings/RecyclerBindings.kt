/*
 * Binds menu view models to a RecyclerView, reusing its BindingAdapter or installing a new one,
 * and always submits with diffing enabled.
 */
package app.ui.bindings

import androidx.recyclerview.widget.RecyclerView
import app.menu.BaseMenuViewModel
import ui.adapter.BindingAdapter

object RecyclerBindings {

    @JvmStatic
    fun setItems(view: RecyclerView, items: List<BaseMenuViewModel>?) {
        // A null list is submitted as empty, which clears the shown items.
        val list = items ?: emptyList()
        val adapter = view.adapter as? BindingAdapter
        adapter?.run {
            this.useDiffUtil = true
            submitList(list)
        }

        // Any adapter that is not a BindingAdapter is replaced.
        if (adapter == null) {
            BindingAdapter().apply {
                this.useDiffUtil = true
                submitList(list)

            }.also { view.adapter = it }
        }
    }
}
