/*
 * Pauses or resumes the WebView timers of a given activity. Each public call launches a coroutine
 * on the main dispatcher that finds the WebViews under the activity's content view. If none are
 * found yet, it suspends until a WebViewLayoutListener sees some after a layout. It then applies
 * the timer action to each WebView found.
 */
package app.activity

import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Log2

/**
 * Pauses and resumes the timers of the WebViews shown by an activity.
 */
class ActivityWebViewPauseResume(val activityLifecycleMonitor: ActivityLifecycleMonitor) {
    /**
     * GlobalScope is never cancelled, so a pending wait is not ended when the activity goes away.
     */
    val scope: CoroutineScope = GlobalScope
    fun resumeTimersOn(activity: AppCompatActivity) {
        scope.launch(Dispatchers.Main) {
            findWebViewsAndPerformAction(activity) { webView ->
                webView.resumeTimers()
            }
        }
    }

    fun pauseTimersOn(activity: AppCompatActivity) {
        scope.launch(Dispatchers.Main) {
            findWebViewsAndPerformAction(activity) { webView ->
                webView.pauseTimers()
            }
        }
    }

    /**
     * Finds the WebViews in the activity's content view, waiting for a layout pass if there are none yet,
     * and runs [action] on each of them on the main thread.
     */
    private suspend fun findWebViewsAndPerformAction(
        activity: AppCompatActivity,
        action: (WebView) -> Unit
    ) {
        val rootView: ViewGroup? = activity.findViewById(android.R.id.content)
        // A missing content view gives an empty list, so the action runs on nothing.
        val webViews: Collection<WebView> = if (rootView == null) {
            Log2.warn("Unable to find root view for pausing / resuming WebView.")

            emptyList()
        } else {
            // Uses the WebViews found now only if the root is laid out and holds at least one;
            // otherwise it waits for a layout change that finds some, and stays suspended if none
            // ever appear.
            rootView.takeIf { it.isLaidOut }
                ?.let { findWebViews(it) }
                ?.takeIf { webViews -> webViews.isNotEmpty() }
                ?: suspendCancellableCoroutine<Collection<WebView>> { continuation ->
                    rootView.addOnLayoutChangeListener(
                        WebViewLayoutListener(this@ActivityWebViewPauseResume, rootView, continuation)
                    )
                }
        }
        // Keeps each action on the main thread, where WebView calls must run.
        withContext(Dispatchers.Main) {
            webViews.forEach { webView ->
                action(webView)
            }
        }
    }

    /**
     * Collects every view under rootView that is a WebView, or nothing for a null root; also
     * called on each layout change by WebViewLayoutListener.
     */
    fun findWebViews(rootView: ViewGroup?): Collection<WebView> {
        val webViews = ArrayList<WebView>()
        // filterIsInstanceTo narrows the matches to WebView and copies them into the ArrayList.
        return (if (rootView == null) emptyList() else views.findViews(rootView) { anyView -> anyView is WebView })
            .filterIsInstanceTo(webViews)
    }
}
