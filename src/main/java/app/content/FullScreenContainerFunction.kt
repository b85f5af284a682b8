/*
 * Looks up the container in whichever activity the owner's lifecycle monitor reports as current,
 * and gives null when there is none.
 */
package app.content

import android.view.ViewGroup
import edu.sfsu.m.R

/** Returns the full screen custom view container. */
class FullScreenContainerFunction(
    private val owner: Multi2
) {
    operator fun invoke(): ViewGroup? {
        val activity = owner.activityLifecycleMonitor.currentActivity
        return activity?.findViewById<ViewGroup>(R.id.screen_view_model_custom_view)
    }
}
