/*
 * Defines a bottom bar, built on Material's BaseTransientBottomBar, that shows a view supplied by
 * the caller. Its nested callback is handed that same view, and the bar calls the callback to
 * scale the view in and out vertically.
 */
package welbemex.tordelor.content

import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

class ContentSnackbar(
    parent: ViewGroup,
    content: View,
    bottomBar: ContentSnackbar.ContentSnackbarCallback)
        : BaseTransientBottomBar<welbemex.tordelor.content.ContentSnackbar>(
    parent.context, parent, content, bottomBar) {
    // Animates the content by scaling it vertically in and out.
    class ContentSnackbarCallback(val view: View)
        : ContentViewCallback {
        /**
         * Resets the view to full height, then shrinks it to zero height over duration
         * milliseconds, with a start delay of 0.
         */
        override fun animateContentOut(delay: Int, duration: Int) {
            view.scaleY = 1.0f
            view.animate().scaleY(0.toFloat()).setDuration(duration.toLong()).startDelay = 0
        }

        /**
         * Starts the view at zero height and grows it to full height after startDelay; for
         * example, startDelay 100 and duration 250 finish 350 ms after the call.
         */
        override fun animateContentIn(startDelay: Int, duration: Int) {
            view.scaleY = 0.toFloat()
            view.animate()
                    .scaleY(1.0f)
                    .setDuration(duration.toLong())
                    .startDelay = startDelay.toLong()
        }
    }

    companion object ContentSnackbarCompanion
}
