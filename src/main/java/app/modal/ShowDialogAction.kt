package app.modal

import timber.log.Timber
import app.log.Log2

/**
 * Runs [onShown] on [fragment] once the fragment is attached.
 */
class ShowDialogAction(
    val onShown: (ContentDialogFragment) -> Unit,
    val fragment: ContentDialogFragment
) : () -> Unit {

    override fun invoke() {
        Log2.e("ContentDialogFragment.show() - fragment is now attached")
        // Called after attachment, so the fragment's host is available to the callback.
        onShown.invoke(fragment)
    }
}
