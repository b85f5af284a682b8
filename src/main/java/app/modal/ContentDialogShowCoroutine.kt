package app.modal

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import app.log.Log2
import kotlinx.coroutines.coroutineScope

/**
 * Shows [fragment] on the activity's support fragment manager.
 */
class ContentDialogShowCoroutine(val fragment: ContentDialogFragment, val activity: FragmentActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log2.e("ContentDialogFragment.show() - calling fragment.show()")
        // The scope is not used. The dialog is added to the activity's support fragment manager
        // under the tag "content_dialog".
        fragment.show(activity.supportFragmentManager, "content_dialog")
    }

    /** Runs [invoke] in a scope of its own. */
    suspend fun run() = coroutineScope { invoke(this) }
}
