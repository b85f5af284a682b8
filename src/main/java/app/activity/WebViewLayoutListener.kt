/*
 * Completes a suspended WebView search: on each layout change of the root view it looks for
 * WebViews and, once some are found, detaches itself and resumes the waiting continuation with
 * them.
 */
package app.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Waits for a layout of the root view that contains WebViews and resumes the continuation with them.
 */
class WebViewLayoutListener(
    private val pauseResume: ActivityWebViewPauseResume,
    private val rootView: ViewGroup,
    private val continuation: CancellableContinuation<Collection<WebView>>
) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val webViews = pauseResume.findWebViews(rootView)
        if (webViews.isNotEmpty()) {
            // Detaching first stops later layouts from resuming the same continuation again, which
            // would throw.
            rootView.removeOnLayoutChangeListener(
                this
            )
            continuation.resume(webViews)
        }
    }
}
