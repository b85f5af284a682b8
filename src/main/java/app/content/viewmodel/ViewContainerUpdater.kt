/*
 * Keeps at most one view in a container fetched on each call, hiding the container when given
 * null.
 */
package app.content.viewmodel

import android.view.View
import android.view.ViewGroup

internal class ViewContainerUpdater(
    private val host: WebContentViewModelDependencies,
    private val containerProvider: () -> ViewGroup?,
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // With no container the call does nothing, leaving existing views in place.
        val container = containerProvider() ?: return
        container.removeAllViews()
        if (view != null) {
            container.addView(view)
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }
}
