@file:JvmName("DialogExtensions")

package extensions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.view.WindowManager
import timber.log.Timber

/**
 * Dismisses the dialog. A dialog whose window is already gone (its activity was destroyed) throws
 * IllegalArgumentException on dismiss; that is logged instead of crashing.
 */
fun DialogInterface.dismissSafely() {
    try {
        dismiss()
    } catch (e: IllegalArgumentException) {
        Timber.w(e, "Unable to dismiss dialog")
    }
}

/**
 * Shows the dialog unless the activity it belongs to is finishing or destroyed. A window token
 * that is no longer valid is logged instead of crashing.
 */
fun Dialog.showSafely() {
    val activity = context.findActivity()
    if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
        Timber.w("Not showing dialog, its activity is finishing")
        return
    }
    try {
        show()
    } catch (e: WindowManager.BadTokenException) {
        Timber.w(e, "Unable to show dialog")
    }
}

private fun Context.findActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}
